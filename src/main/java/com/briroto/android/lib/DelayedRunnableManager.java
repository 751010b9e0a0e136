package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Wraps each runnable in a TaskRunnable and records its absolute due time. This lets pending work
 * be held while inactive and rescheduled on resume. _timestamps maps wrapper to due time;
 * _runnables maps caller runnable to wrapper.
 */
public class DelayedRunnableManager implements GHandlerManager
{
	public DelayedRunnableManager(GHandler handler)
	{
		_handler = handler;
		_timestamps = new GHashtable<Runnable, Long>();
		_runnables = new GHashtable<Runnable, Runnable>();
	}

	/**
	 * execute is the wrapper and complete the caller's runnable. complete runs only if the wrapper
	 * is still pending, so cancelled or finished tasks do nothing.
	 */
	public void runIfPending(Runnable execute, Runnable complete)
	{
		if (!_timestamps.containsKey(execute))
		{
			return;
		}

		// Let's run the job.
		_timestamps.remove(execute);
		_runnables.remove(complete);
		complete.run();
	}

	@Override
	public void cancel(Runnable runnable)
	{
		// Check if we have a registered handler for this runnable.
		Runnable handler = _runnables.get(runnable);
		if (handler == null)
		{
			return;
		}

		// Make sure that it doesn't fire up.
		_timestamps.remove(handler);
		_runnables.remove(runnable);
		_handler.cancel(handler);
	}

	@Override
	public void postDelayed(Runnable runnable, long delay)
	{
		TaskRunnable handler = new TaskRunnable(1);
		handler._target = Helpers.wrapThis(this);
		handler._parameters = runnable;

		// The due time is absolute, e.g. now 1000 plus delay 500 gives 1500.
		_timestamps.put(handler, Concurrent.getTime() + delay);
		_runnables.put(runnable, handler);

		// Let's schedule the new runnable.
		if (_active)
		{
			// While inactive the task is only recorded. setActive(true) posts it.
			_handler.postDelayed(handler, delay);
		}
	}

	@Override
	public void setActive(boolean isActive)
	{
		_active = isActive;

		// If we are resuming, we need to postDelayed each of the requests we have.
		if (_active)
		{
			// Expired handlers are collected first and run only after enumeration ends.
			GVector<Runnable> toSend = new GVector<Runnable>(_timestamps.size());
			Enumeration<Runnable> e1 = _timestamps.keys();
			while (e1.hasMoreElements())
			{
				Runnable handler = e1.nextElement();
				long due = _timestamps.get(handler);
				long now = Concurrent.getTime();
				if (due > now)
				{
					// Posts only the remaining delay, e.g. due 1500 at now 1200 posts 300.
					_handler.postDelayed(handler, due - now);
				}
				else
				{
					toSend.addElement(handler);
				}
			}

			// Send off tasks that have expired.
			for (int i = 0, len = toSend.size(); i < len; ++i)
			{
				toSend.elementAt(i).run();
			}

			return;
		}

		// Otherwise, let's just cancel all of the requests.
		Enumeration<Runnable> e2 = _timestamps.keys();
		// Posted handlers are cancelled but their due times are kept, so resuming reschedules
		// them.
		while (e2.hasMoreElements())
		{
			_handler.cancel(e2.nextElement());
		}
	}

	@Override
	public void stop()
	{
		Enumeration<Runnable> e1 = _timestamps.keys();
		while (e1.hasMoreElements())
		{
			_handler.cancel(e1.nextElement());
		}
		// All bookkeeping is dropped, so a later setActive(true) resumes nothing.
		_timestamps.clear();
		_runnables.clear();
	}

	public GHandler _handler;
	public boolean _active = false;
	public GHashtable<Runnable, Long> _timestamps;
	public GHashtable<Runnable, Runnable> _runnables;
}
