package com.briroto.android.hal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shared pool for the platform layer's background work (network, contacts, calendar).
 */
public class BrirotoThreadPool
{
    public static synchronized BrirotoThreadPool instance()
    {
        if (null == _instance)
        {
            _instance = new BrirotoThreadPool();
        }
        return _instance;
    }

    public Future<?> submit(Runnable task)
    {
        return _executor.submit(task);
    }

    private static BrirotoThreadPool _instance;
    private final ExecutorService _executor = Executors.newCachedThreadPool();
}
