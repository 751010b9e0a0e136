/*
 * Posts the stored listener and data onto a handler as one task, and lets that task be withdrawn
 * before it runs. create builds the TaskRunnable, remembers it in task and posts it, and cancel
 * takes that same task back off the handler.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;

public final class AccountImportProvider implements GAccountProvider {

    public final boolean create(String deepLink) {
        GAccountImportListener listener = this.listener;
        // Without a listener nothing is posted and create returns false. The deepLink argument is
        // never read.
        if (listener == null) {
            return false;
        }
        GHandler handler = this.handler;
        TaskRunnable taskRunnable = new TaskRunnable(0);
        taskRunnable._target = listener;
        taskRunnable._parameters = this.data;
        // The task is kept so that cancel can remove this exact runnable from the handler.
        this.task = taskRunnable;
        handler.post(taskRunnable);
        return true;
    }

    /**
     * Takes back a task that has been posted and has not run yet.
     */
    public final void cancel() {
        if (this.task != null) {
            this.handler.cancel(this.task);
            // Clearing the field makes a second cancel call do nothing.
            this.task = null;
        }
    }

    public final void setAccountListener(GAccountImportListener listener) {
        this.listener = listener;
    }

    public GHandler handler;
    public GPrimitive data;
    public GAccountImportListener listener;
    private TaskRunnable task;
}
