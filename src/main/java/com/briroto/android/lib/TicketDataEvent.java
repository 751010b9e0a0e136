/*
 * Holds a ticket and its property rows as a data event. Both getters return the stored references
 * unchanged, so later changes to the passed vector show through getProperties.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataEvent;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

public class TicketDataEvent
	implements GDataEvent
{
	public TicketDataEvent(GTicket ticket, GVector<GDataRow> properties)
	{
		this.ticket = ticket;
		this.properties = properties;
	}

	@Override
	public GTicket getTicket()
	{
		return ticket;
	}

	@Override
	public GArray<GDataRow> getProperties()
	{
		return properties;
	}

	public GTicket ticket;
	public GVector<GDataRow> properties;
}
