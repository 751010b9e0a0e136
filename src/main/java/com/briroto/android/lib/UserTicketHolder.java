/*
 * Group member entry that pairs a user with a ticket. getTicket works out the ticket from the
 * user's current state rather than returning the stored one.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;

public class UserTicketHolder extends GroupMemberImpl
{
    public UserTicketHolder(GUser user, GTicket ticket)
    {
        this.user = user;
        this.ticket = ticket;
    }

    @Override
    public GTicket getTicket()
    {
        // Both branches below replace this value, so the ticket passed in through the constructor
        // or setTicket is not what gets returned.
        GTicket ticket = this.ticket;
        if (this.user.isSelf())
        {
            // For the self user use the latest ticket from history.
            GBriroto briroto = ((GUserPrivate)this.user).getBriroto();
            // A self user without a briroto yields no ticket.
            if (briroto == null)
            {
                return null;
            }
            GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
            // The entry at index 0 of the history list is used. An empty history yields null.
            ticket = (tickets.length() > 0) ? tickets.at(0) : null;
        }
        else
        {
            // Other users give their active standalone ticket, which may be null.
            ticket = ((GUserPrivate)this.user).getActiveStandalone();
        }
        return ticket;
    }

    @Override
    public String getUserId()
    {
        return this.user.getId();
    }

    @Override
    public void setTicket(GTicket ticket, long now)
    {
        // Only the ticket is stored, and now is not used.
        this.ticket = ticket;
    }

    @Override
    public void setUser(GUser user)
    {
        this.user = user;
    }
}
