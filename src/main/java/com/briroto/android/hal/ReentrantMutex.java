/*
 * Adapts a ReentrantLock to GMutex: block waits until the calling thread holds the lock, and
 * unblock releases one hold.
 */
package com.briroto.android.hal;

import java.util.concurrent.locks.ReentrantLock;

public class ReentrantMutex implements GMutex
{
    /**
     *  Block further execution.
     */
    @Override
    public void block()
    {
        // The owning thread may block again without deadlock, and each block needs its own
        // matching unblock.
        _lock.lock();
    }

    /**
     *  Unblock execution.
     */
    @Override
    public void unblock()
    {
        // Throws IllegalMonitorStateException if the calling thread does not hold the lock.
        _lock.unlock();
    }

    // Variables.
    private ReentrantLock _lock = new ReentrantLock();
}
