package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Schedules tasks on a GHandler through per-task proxy callbacks. It records absolute due times so
 * pending work can be withdrawn while inactive and rescheduled on reactivation.
 */
class HandlerManager implements GHandlerManager
{
    ///// Construction ///////////////////////////////////////////////

    /** Create the manager */
    public HandlerManager(GHandler handler)
    {
        // Cache handler.
        _handler = handler;

        // Allocate collections.
        _callbacks = new GHashtable<Runnable, Long>();
        // Maps each caller task to its proxy so that cancel() accepts the original task. Posting
        // the same task again overwrites this entry, and the earlier proxy is then reachable only
        // through _callbacks.
        _taskToCallback = new GHashtable<Runnable, Runnable>();
    }


    ///// GHandlerManager Methods ////////////////////////////////////

    public void stop()
    {
        // Cancel all tasks.
        Enumeration<Runnable> iter = _callbacks.keys();
        // Every tracked proxy is cancelled on the handler before tracking is cleared. Tasks
        // pending at stop never run.
        while (iter.hasMoreElements())
        {
            Runnable callback = iter.nextElement();
            _handler.cancel(callback);
        }

        // Clear state.
        _callbacks.clear();
        _taskToCallback.clear();
    }


    public void setActive(boolean active)
    {
        // Set flag.
        _active = active;

        // Activating or deactivating?
        if (_active)
        {
            // As we iterate through the collection and check each tasks to see if the time
            // to execute them has expired, keep track of the ones that need to be invoked.
            GVector<Runnable> toInvoke = new GVector<Runnable>(_callbacks.size());

            // Iterate through the collection and restore all the relevant tasks.
            Enumeration<Runnable> iter = _callbacks.keys();
            while (iter.hasMoreElements())
            {
                Runnable callback = iter.nextElement();

                // Get the due time of the callback.
                long due = _callbacks.get(callback);

                // Is it still in the future, or now in the past?
                long current = Concurrent.getTime();
                // Due times are absolute. For example, a task posted at 1000 with a 500 delay is
                // due at 1500; if reactivation happens at 1200, it is reposted with 300 remaining.
                if (due > current)
                {
                    // It is, restore it with the proper delay.
                    long remaining = due - current;
                    _handler.postDelayed(callback, remaining);
                }
                else
                {
                    // It now in the past. Collect it to be invoked.
                    toInvoke.addElement(callback);
                }
            }

            // Run all the tasks that fell into the past.
            for (int index = 0, count = toInvoke.size(); index < count; ++index)
            {
                // Overdue callbacks run only after the enumeration ends. Running one removes
                // entries from _callbacks, and the task may post again, both of which would
                // disturb the iteration.
                Runnable callback = toInvoke.elementAt(index);

                // Invoke callback directly.  This removes the task from the lookup tables
                // and then invokes the run() method of the provided task.
                callback.run();
            }
        }
        else
        {
            // Iterate through the collection and cancel all the tasks.
            Enumeration<Runnable> iter = _callbacks.keys();
            while (iter.hasMoreElements())
            {
                Runnable callback = iter.nextElement();
                // Deactivation only cancels on the handler. The entries stay in _callbacks so that
                // setActive(true) can restore or run them.
                _handler.cancel(callback);
            }
        }
    }


    ///// GTask Methods //////////////////////////////////////////////

    public void postDelayed(Runnable task, long delayMillis)
    {
        // Create a callback as an intermediary to the actual task.
        Runnable callback = new Callback(Helpers.wrapThis(this), task);

        // Store callback in local collection.  We need to keep the due time that was requested,
        // as well as the task that they requested so that we can potentially restore our
        // queue if we are suspended and subsequently resumed.  We create a proxy task so
        // that we can control the callback so that the user does not have to worry about
        // keeping track of their task and how to cancel it.
        _callbacks.put(callback, Concurrent.getTime() + delayMillis);
        // The due time is recorded even while inactive, so a task posted now is started or run on
        // the next activation.
        _taskToCallback.put(task, callback);

        // If we are active, pass the callback to the timer.  When it fires, we'll go through
        // the internal callback structure, which will do the additional work necessary to
        // remove it from the collection.
        if (_active)
        {
            _handler.postDelayed(callback, delayMillis);
        }
    }


    public void cancel(Runnable task)
    {
        // If we were passed in a proper task, we will have a corresponding callback.
        Runnable callback = _taskToCallback.get(task);
        if(null != callback)
        {
            // Remove our tracking items first in case the callback fires during our
            // cancel function.  As soon as the task has a cancel active and triggers,
            // we need to ensure that it doesn't get called again.
            _callbacks.remove(callback);
            _taskToCallback.remove(task);

            // Finally, cancel on the handler.
            _handler.cancel(callback);
        }
    }


    ///// Obevservers ////////////////////////////////////////////////

    /**
     * Handles the fact that an underlying task has been invoked.
     *
     * @param callback
     *        The callback that was real run.
     * @param task
     *        The task that was requested.
     */
    protected void invokeTask(Runnable callback, Runnable task)
    {
        // If the provided callback is known to us, then it needs to run and be cleaned up.
        if (_callbacks.containsKey(callback))
        {
            // Remove our internal tracking data so that the object isn't referenced.
            _callbacks.remove(callback);
            _taskToCallback.remove(task);

            // Finally, actually run the task.  We first remove it from our collections though
            // since the task may request to become scheduled again as soon as it is run.
            task.run();
        }
    }


    ///// Helper Classes /////////////////////////////////////////////

    private static class Callback implements Runnable
    {
        private HandlerManager _manager;
        private Runnable _task;

        public Callback(HandlerManager manager, Runnable task)
        {
            // Cache state.
            _manager = manager;
            _task = task;
        }

        /**
         * Passing this proxy lets invokeTask ignore a firing for a proxy that was already
         * cancelled or already run.
         */
        @Override
        public void run()
        {
            // Notify manager.
            _manager.invokeTask(Helpers.wrapThis(this), _task);
        }
    }

    ///// Members ////////////////////////////////////////////////////

    private GHandler _handler;
    /**
     * Starts inactive, so nothing reaches the handler until setActive(true) is called.
     */
    private boolean _active = false;
    private GHashtable<Runnable, Long> _callbacks;
    private GHashtable<Runnable, Runnable> _taskToCallback;
}
