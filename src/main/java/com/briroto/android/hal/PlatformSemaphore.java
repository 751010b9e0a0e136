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
        // An interrupt ends the wait without taking a permit, and the caller cannot tell the two
        // apart.
        try
        {
            _semaphore.acquire();
        }
        catch (InterruptedException ex)
        {
            // Do nothing.
        }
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
