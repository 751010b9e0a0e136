/*
 * Groups a user, a ticket and an invite behind the GUserTicket interface, returning each exactly
 * as it was passed to the constructor, with no checks.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;

public class UserTicketData implements GUserTicket
{
    public UserTicketData(GUser user, GTicket ticket, GInvite invite)
    {
        m_user = user;
        m_ticket = ticket;
        m_invite = invite;
    }

    @Override
    public GInvite getInvite()
    {
        return m_invite;
    }

    @Override
    public GTicket getTicket()
    {
        return m_ticket;
    }

    @Override
    public GUser getUser()
    {
        return m_user;
    }

    public GTicket m_ticket;
    public GUser m_user;
    public GInvite m_invite;
}
