/*
 * Writes each new duration from the timer control straight into the view model's
 * ticketBuilder._durationMs. The user-action-complete and expire-time callbacks are ignored.
 */
package com.briroto.android.intent;

import com.briroto.android.briroto.controls.TimerControl;

public final class DurationTimerListener implements TimerControl.TimerListener
{
    public final FragmentCreate.DialogViewModel viewModel;

    public DurationTimerListener(final FragmentCreate.DialogViewModel viewModel)
    {
        this.viewModel = viewModel;
    }

    @Override
    public final void onDurationChanged(final long duration)
    {
        viewModel.ticketBuilder._durationMs = duration;
    }

    @Override
    public final void onUserActionComplete()
    {
    }

    @Override
    public final void onExpireTimeChanged(final long expireTime)
    {
    }
}
