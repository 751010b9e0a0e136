/*
 * Routes the two results of a trigger request to the TriggersManager. For type 0, a string result
 * goes to dispatchExpireTrigger and a response goes to dispatchUpdateTrigger. Any other type uses
 * dispatchAddRemoteTrigger and dispatchNotifyTriggerEvent instead.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTrigger;
import com.briroto.android.core.GPrimitive;

public final class TriggerDispatcher implements HandoffSink
{
	public TriggerDispatcher(TriggersManager manager, GTrigger trigger, int type)
	{
		m_type = type;
		m_manager = manager;
		m_trigger = trigger;
	}

	@Override
	public final void send(String result)
	{
		// Any type other than 0, for example 1 or 5, takes the default branch.
		switch (m_type) {
			case 0:
				TriggersManager.dispatchExpireTrigger(m_manager, result, m_trigger);
				break;
			default:
				TriggersManager.dispatchAddRemoteTrigger(m_manager, result, m_trigger);
				break;
		}
	}

	@Override
	public final void dispatch(JsonCommand request, GPrimitive response, GPrimitive error)
	{
		switch (m_type) {
			case 0:
				TriggersManager.dispatchUpdateTrigger(m_manager, response, m_trigger);
				break;
			default:
				TriggersManager.dispatchNotifyTriggerEvent(m_manager, response, m_trigger);
				break;
		}
	}

	public final int m_type;
    public final TriggersManager m_manager;
    public final GTrigger m_trigger;
}
