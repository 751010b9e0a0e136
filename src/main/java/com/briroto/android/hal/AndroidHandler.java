/*
 * Adapts an Android Handler to the GHandler interface by forwarding post, delayed post and cancel
 * to it. It records the thread that constructs it so isMainThread can compare the calling thread
 * against it.
 */
package com.briroto.android.hal;

import android.os.Handler;

import com.briroto.android.core.GHandler;

public class AndroidHandler implements GHandler
{
    public AndroidHandler()
    {
        m_handler = new Handler();
        // The constructing thread becomes the reference for isMainThread, so build this object on
        // the thread that should count as main.
        m_mainThread = Thread.currentThread();
    }

    public AndroidHandler(Handler handler)
    {
        m_handler = handler;
        m_mainThread = Thread.currentThread();
    }

    @Override
    public void cancel(Runnable runnable)
    {
        m_handler.removeCallbacks(runnable);
    }

    @Override
    public boolean isMainThread()
    {
        return Thread.currentThread().equals(m_mainThread);
    }

    @Override
    public void post(Runnable runnable)
    {
        m_handler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delay)
    {
        m_handler.postDelayed(runnable, delay);
    }

    public Handler m_handler;
    public Thread m_mainThread;
}
