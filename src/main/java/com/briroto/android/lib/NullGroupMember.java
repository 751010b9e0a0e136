/*
 * Provides a group member backed by a live user object instead of server data. Its ticket is
 * worked out on every call: for the self user it is the first of the context's history tickets,
 * and for anyone else it is the user's active standalone ticket. The user id is read straight from
 * the bound user.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;

//!
//! Null object class for GroupMember
//!
class NullGroupMember extends GroupMember
{
    public NullGroupMember(GUser user, GTicket ticket)
    {
        _user = user;
        _ticket = ticket;
    }

    ////////////////////////////////////////////////////////////////////////
    // GGROUPMEMBER //////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    @Override
    public GTicket getTicket()
    {
        GTicket ticket = null;
        // _user must be non-null and, on both branches, a GUserPrivate for the casts to succeed.
        if (_user.isSelf())
        {
            // Get active tickets
            GUserPrivate user = (GUserPrivate) _user;
            GBrirotoPrivate briroto = user.getBriroto();
            // A user with no context, or an empty history, gives a null ticket.
            if (briroto != null)
            {
                GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
                if (tickets.length() > 0)
                {
                    // Only return newest one
                    ticket = tickets.at(0);
                }
            }
        }
        else
        {
            // Only return active all-day ticket
            GUserPrivate user = (GUserPrivate) _user;
            ticket = user.getActiveStandalone();
        }

        return ticket;
    }

    @Override
    public String getUserId()
    {
        return _user.getId();
    }

    @Override
    public void setUser(GUser user)
    {
        _user = user;
    }

    @Override
    public void setTicket(GTicket ticket, long now)
    {
        _ticket = ticket;
    }
}
