/*
 * On each click, builds a new FragmentMessage from the view model's ticketBuilder and pushes it
 * through the owning FragmentCreate, the same way DestinationClickListener opens its destination
 * screen.
 */
package com.briroto.android.intent;

import com.briroto.android.briroto.FragmentMessage;

/**
 * Pushes the message fragment when clicked.
 */
public final class MessageClickListener implements android.view.View.OnClickListener
{
    public final FragmentCreate fragment;
    public final FragmentCreate.DialogViewModel viewModel;

    public MessageClickListener(final FragmentCreate fragment, final FragmentCreate.DialogViewModel viewModel)
    {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(final android.view.View v)
    {
        FragmentMessage fragmentMessage = FragmentMessage.newInstance(viewModel.ticketBuilder);
        fragment.pushFragment(fragmentMessage);
    }
}
