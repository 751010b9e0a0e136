package com.briroto.android.toolbox;

import com.briroto.android.api.GBriroto;
import com.briroto.android.debug.TaskDispatcher;

/**
 * Location timeout of a ticket send. When it fires (TaskDispatcher, default kind) the timer is
 * restarted and the callback is told that no location came.
 */
public final class SendTicketHelper
{
    public interface Callback
    {
        void locationFailed();
    }

    public GBriroto briroto;
    public Callback callback;
    public long timeout;
    // The pending timeout, null when none is scheduled.
    public Runnable timeoutTask;

    /**
     * Cancels the pending timeout, if any, and schedules a new one timeout ms from now.
     */
    public void restartTimer()
    {
        if (timeoutTask != null) {
            briroto.getHandler().cancel(timeoutTask);
        }
        timeoutTask = new TaskDispatcher(15, this);
        briroto.getHandler().postDelayed(timeoutTask, timeout);
    }
}
