package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;

/**
 * Group member backed by a user; each getTicket call derives the ticket from the user's current
 * state.
 */
public class UserTicketHolder extends GroupMemberImpl
{
    public UserTicketHolder(GUser user, GTicket ticket)
    {
        m_user = user;
        m_ticket = ticket;
    }

    @Override
    public GTicket getTicket()
    {
        GTicket ticket = m_ticket;
        if (m_user.isSelf())
        {
            // For the self user use the latest ticket from history.
            GBriroto briroto = ((GUserPrivate)m_user).getBriroto();
            // A self user without a briroto yields no ticket.
            if (briroto == null)
            {
                return null;
            }
            GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
            // Takes the history entry at index 0; empty history gives null.
            ticket = (tickets.length() > 0) ? tickets.at(0) : null;
        }
        else
        {
            // Other users report their active standalone ticket.
            ticket = ((GUserPrivate)m_user).getActiveStandalone();
        }
        return ticket;
    }

    @Override
    public String getUserId()
    {
        return m_user.getId();
    }

    @Override
    public void setTicket(GTicket ticket, long now)
    {
        m_ticket = ticket;
    }

    @Override
    public void setUser(GUser user)
    {
        m_user = user;
    }
}
