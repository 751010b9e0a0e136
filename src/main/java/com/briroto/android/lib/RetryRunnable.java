/*
 * When run, hands itself, wrapped by Helpers.wrapThis, to queue.handleRetry; whoever creates it
 * sets job and queue.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.Helpers;

public final class RetryRunnable implements Runnable, GCommon
{
    @Override
    public final void run()
    {
        queue.handleRetry(Helpers.wrapThis(this));
    }

    public GJob       job;
    public GJobQueue  queue;
}
