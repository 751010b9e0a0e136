/*
 * Forwards server callbacks. A response goes to the handoff callback together with its tag and
 * cached flag. A reset reposts the task on the handler after 10000 ms. Location changes are
 * ignored. Each forward is skipped while its target fields are unset.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.debug.TaskDispatcher;

public final class ListenerRelay implements ServerCallback
{
	@Override
	public final void onResponse(String tag, GPrimitive result, boolean cached)
	{
		if (null != m_sink) {
			m_sink.handleResult(tag, result, cached);
		}
	}

	@Override
	public final void onReset()
	{
		if (null != m_handler && null != m_task) {
			m_handler.postDelayed(m_task, 10000L);
		}
	}

	@Override
	public final void locationChanged(GLocation location)
	{
	}

	public String m_tag;
	public HandoffCallback m_sink;
	public GHandler m_handler;
	public GJobQueue m_queue;
	public TaskDispatcher m_task;
}
