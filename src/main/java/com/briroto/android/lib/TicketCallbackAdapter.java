/*
 * Forwards each received ticket to XoaManager.ticketArrived, together with the owner given at
 * construction.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;

public final class TicketCallbackAdapter implements TicketCallback
{
    public TicketCallbackAdapter(XoaManager owner)
    {
        m_owner = owner;
    }

    @Override
    public final void onTicket(GTicket ticket)
    {
        XoaManager.ticketArrived(m_owner, ticket);
    }

    public final XoaManager m_owner;
}
