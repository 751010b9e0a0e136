/*
 * Runs trigger evaluation for an id at a given time, either at once or later through a posted task
 * kept in pending so it can be cancelled by id.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

public final class DelayedActionScheduler implements GCommon {
    public TriggersManager owner;
    public GBrirotoPrivate briroto;
    public GHandler handler;
    public GHashtable pending;

    public final void schedule(long time, String id)
    {
        // Example: time 1500 with clock 1000 posts after 500; time 900 gives -100 and runs now.
        long delta = time - briroto.getTime();
        if (delta <= 0) {
            TriggersManager.dispatchEvaluateTriggerById(owner, id);
        } else {
            DelayedActionScheduler target = Helpers.wrapThis(this);
            TaskRunnable runnable = new TaskRunnable(6);
            runnable._target = target;
            runnable._parameters = id;
            // A repeat id replaces the stored runnable, so cancelPending then reaches only the
            // latest one.
            pending.put(id, runnable);
            handler.postDelayed(runnable, delta);
        }
    }

    public final void cancelPending(String id)
    {
        Runnable runnable = (Runnable)pending.get(id);
        if (null != runnable) {
            handler.cancel(runnable);
            pending.remove(id);
        }
    }
}
