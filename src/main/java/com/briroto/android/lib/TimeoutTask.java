package com.briroto.android.lib;

import com.briroto.android.hal.GHttpConnection;

/**
 * Watchdog posted with the platform timeout while a connection is established (HttpLoader): unless
 * cancelled first, it closes the target connection so a hung establish returns.
 */
public final class TimeoutTask implements Runnable
{
    public final int kind;
    public GHttpConnection target;
    public boolean cancelled;

    public TimeoutTask(int kind)
    {
        this.kind = kind;
    }

    @Override
    public void run()
    {
        if (!cancelled && (null != target))
        {
            target.close();
        }
    }
}
