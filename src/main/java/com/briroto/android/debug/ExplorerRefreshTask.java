/*
 * A timer task that posts the explorer's refresh runnable to the explorer's handler, so the
 * refresh runs on the handler's thread rather than the timer's.
 */
package com.briroto.android.debug;

import java.util.TimerTask;

public final class ExplorerRefreshTask extends TimerTask
{
    public final ActivityOMExplorer explorer;

    public ExplorerRefreshTask(ActivityOMExplorer instance)
    {
        explorer = instance;
    }

    @Override
    public void run()
    {
        explorer.handler.post(explorer.refreshRunnable);
    }
}
