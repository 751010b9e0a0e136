package com.briroto.android.toolbox;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.debug.TaskDispatcher;

/**
 * Waits for a current location while location updates run. When the timeout fires
 * (TaskDispatcher kind 14) the callback decides whether to give up or keep waiting.
 */
public final class CurrentLocationHelper implements GEventListener
{
    /**
     * Told when the wait times out; returns true to stop location updates and give up.
     */
    public interface Callback
    {
        boolean locationTimeout();
    }

    public GBriroto briroto;
    // Null once location updates have been stopped.
    public GLocationManager locationManager;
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
        timeoutTask = new TaskDispatcher(14, this);
        briroto.getHandler().postDelayed(timeoutTask, timeout);
    }

    /**
     * Registered only so that the timeout path can remove it; events need no handling here.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
    }
}
