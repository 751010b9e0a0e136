package com.briroto.android.briroto;

import androidx.fragment.app.FragmentActivity;

/**
 * A fragment that gets the first chance at the back button: while started it registers itself
 * with its activity (a BackHandlerInterface), which asks onBackPressed() before popping.
 */
public abstract class BackHandledFragment extends GFragment
{
    public interface BackHandlerInterface
    {
        void setSelectedFragment(BackHandledFragment selectedFragment);
    }

    /**
     * @return true when the press was handled here and the activity should not pop.
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart()
    {
        super.onStart();
        FragmentActivity activity = getActivity();
        if (activity instanceof BackHandlerInterface)
        {
            ((BackHandlerInterface)activity).setSelectedFragment(this);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Give up the claim once no longer shown.
        FragmentActivity activity = getActivity();
        if (activity instanceof BackHandlerInterface)
        {
            ((BackHandlerInterface)activity).setSelectedFragment(null);
        }
    }
}
