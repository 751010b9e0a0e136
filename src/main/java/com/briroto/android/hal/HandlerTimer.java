package com.briroto.android.hal;

import com.briroto.android.core.GHandler;

/**
 * Repeating timer on a GHandler: once started, runs the task every interval ms until stopped.
 */
public class HandlerTimer implements GTimer, Runnable
{
    public HandlerTimer(Runnable task, long interval, GHandler handler)
    {
        m_task = task;
        m_interval = interval;
        m_handler = handler;
    }

    @Override
    public void start()
    {
        m_handler.cancel(this);
        m_handler.postDelayed(this, m_interval);
    }

    @Override
    public void stop()
    {
        m_handler.cancel(this);
    }

    @Override
    public void run()
    {
        // The next run is scheduled first, so the task may stop the timer.
        m_handler.postDelayed(this, m_interval);
        m_task.run();
    }

    public final Runnable m_task;
    public final long m_interval;
    public final GHandler m_handler;
}
