package com.briroto.android.hal;

/**
 * Time and threading helpers of the platform layer.
 */
public class Concurrent
{
    //! Wall-clock time in milliseconds since the epoch.
    public static long getTime()
    {
        return System.currentTimeMillis();
    }

    //! How the core behaves while the app is in the background: 1 means it is suspended and must
    //! be reactivated, 2 means it keeps running. On Android BrirotoService keeps the core running.
    public static int getBackgroundMode()
    {
        return 2;
    }

    public static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // Woken early; the caller carries on.
        }
    }
}
