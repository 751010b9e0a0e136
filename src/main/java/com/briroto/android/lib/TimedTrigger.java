/*
 * A trigger of type 2 that fires at a stored time. Every shared trigger property is delegated to a
 * TriggerImpl, and only the time is kept here.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChronoTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class TimedTrigger implements GChronoTrigger
{
	public TimedTrigger(String name, boolean autoSend, GTicket ticket, long time)
	{
		m_base = new TriggerImpl(2, name, autoSend, ticket);
		m_time = time;
	}

	@Override
	public boolean autoSend()
	{
		return m_base.autoSend();
	}

	@Override
	public void decode(GPrimitive input)
	{
		m_base.decode(input);
		// The base decodes first, then the time is read from the time key. encode writes the same
		// key, so an encoded trigger decodes back to the same time.
		m_time = input.getLong(Helpers.staticString("time"));
	}

	@Override
	public void encode(GPrimitive output, int view)
	{
		m_base.encode(output, view);
		output.put(Helpers.staticString("time"), m_time);
	}

	@Override
	public String getId()
	{
		return m_base.getId();
	}

	@Override
	public String getName()
	{
		return m_base.getName();
	}

	@Override
	public GTicket getTicket()
	{
		return m_base.getTicket();
	}

	@Override
	public long getTime()
	{
		return m_time;
	}

	@Override
	public GTimeConstraint getTimeConstraint()
	{
		return m_base.getTimeConstraint();
	}

	@Override
	public int getType()
	{
		return m_base.getType();
	}

	public long m_time;
	public TriggerImpl m_base;


	public TimedTrigger()
	{
		// This form leaves m_time at 0 until decode fills it.
		m_base = new TriggerImpl(2);
	}
}
