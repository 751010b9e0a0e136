/*
 * On each click, builds a new FragmentDestination from the view model's ticketBuilder and pushes
 * it through the owning FragmentCreate. The fragment is built from the same builder object that
 * DurationTimerListener writes into.
 */
package com.briroto.android.intent;

import com.briroto.android.briroto.FragmentDestination;

/**
 * Pushes the destination fragment when clicked.
 */
public final class DestinationClickListener implements android.view.View.OnClickListener
{
    public final FragmentCreate fragment;
    public final FragmentCreate.DialogViewModel viewModel;

    public DestinationClickListener(final FragmentCreate fragment, final FragmentCreate.DialogViewModel viewModel)
    {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(final android.view.View v)
    {
        FragmentDestination fragmentDestination = FragmentDestination.newInstance(viewModel.ticketBuilder);
        fragment.pushFragment(fragmentDestination);
    }
}
