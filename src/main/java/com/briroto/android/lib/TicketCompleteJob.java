package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public class TicketCompleteJob extends TicketAppendDataEndpoint
{
	public TicketCompleteJob(GBrirotoPrivate briroto, GTicketPrivate ticket, GPrimitive payload)
	{
		super(briroto, ticket.getId(), payload);

		// Initialize member variables.
		_ticket = ticket;
	}

	@Override
	public boolean process()
	{
		// Base processing always runs first. The ticket is marked completed only on "ok", yet true
		// is returned either way.
		super.process();

		if (response.result.equals("ok"))
		{
			_ticket.setCompleted();
		}

		return true;
	}

	/**
	 * Determine if the endpoint given should be absorbed into this request - Complete can not be absorbed.
	 */
	@Override
	public int shouldAdd(GApiEndpoint endpoint)
	{
		return 0;
	}

	public GTicketPrivate _ticket;
}
