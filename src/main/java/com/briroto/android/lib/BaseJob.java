/*
 * Gives GJob a default where every callback does nothing and useHandler returns false. onSchedule
 * stores the queue and GHandler and clears the abort flag, abort sets the flag, and onDetach drops
 * both references.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GHandler;

public class BaseJob implements GJob
{
	//	GJob implementation.
	@Override
	public boolean useHandler()
	{
		return false;
	}

	@Override
	public void abort()
	{
		_aborted = true;
	}

	@Override
	public boolean isAborted()
	{
		return _aborted;
	}

	@Override
	public void reset()
	{
		// Empty.
	}

	@Override
	public void onProcess()
	{
		// Empty.
	}

	@Override
	public void onAbort()
	{
		// Empty.
	}

	@Override
	public void onComplete()
	{
		// Empty.
	}

	@Override
	public void onRetry()
	{
		// Empty.
	}

	@Override
	public void onSchedule(GJobQueue queue, GHandler briroto)
	{
		_queue = queue;
		_briroto = briroto;
		// Clearing the flag here means a job aborted earlier starts unaborted when it is scheduled
		// again.
		_aborted = false;
	}

	@Override
	public void onDetach()
	{
		_queue = null;
		_briroto = null;
	}

	public GJobQueue _queue = null;
	public GHandler _briroto;
	public boolean _aborted = false;
}
