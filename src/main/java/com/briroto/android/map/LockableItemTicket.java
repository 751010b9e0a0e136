package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;

/**
 * Locks on a ticket: the region is the ticket's destination, or none without a destination.
 */
public class LockableItemTicket implements GLockableItem
{
    public final GTicket ticket;

    public LockableItemTicket(GTicket ticket)
    {
        this.ticket = ticket;
    }

    public GCommon getItem()
    {
        return ticket;
    }

    public GMapRegion getMapRegion()
    {
        GPlace destination = (null != ticket) ? ticket.getDestination() : null;
        if ((null == destination) || !destination.hasLocation())
        {
            return null;
        }
        return new MapRegion(destination.getLatitude(), destination.getLongitude(), destination.getLatitude(), destination.getLongitude());
    }
}
