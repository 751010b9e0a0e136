/*
 * Runnable adapter: run delegates to the abstract Run that subclasses implement.
 */
package com.briroto.platform;

public abstract class GRunnable implements Runnable
{
    @Override
    public void run()
    {
        Run();
    }

    public abstract void Run();
}
