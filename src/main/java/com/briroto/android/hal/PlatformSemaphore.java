package com.briroto.android.hal;

import java.util.concurrent.Semaphore;

/**
 * Starts with zero permits, so acquire waits until notify releases some.
 */
public class PlatformSemaphore implements GSemaphore
{
    /**
     *  Wait acquisition.
     */
    @Override
    public void acquire()
    {
        // Returns only with a permit. An interrupt does not end the wait; the thread's interrupt
        // status is set again on return.
        _semaphore.acquireUninterruptibly();
    }

    /**
     *  Release acquisition.
     *
     *  @param  count   Number to release.
     */
    @Override
    public void notify(int count)
    {
        _semaphore.release(count);
    }

    // Variables.
    private Semaphore _semaphore = new Semaphore(0);
}
