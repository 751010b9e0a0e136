package com.briroto.android.intent;

import com.briroto.android.lib.Debug;

/**
 * Forwards create button clicks to the view model.
 */
public final class CreateClickListener implements android.view.View.OnClickListener
{
    public final FragmentCreate.DialogViewModel viewModel;

    public CreateClickListener(final FragmentCreate.DialogViewModel viewModel)
    {
        this.viewModel = viewModel;
    }

    /**
     * Exceptions from the view model are logged rather than thrown, so a failed create never
     * leaves this click handler.
     */
    @Override
    public final void onClick(final android.view.View v)
    {
        // Let view model handle the click.
        try
        {
            viewModel.onCreate();
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }
}
