/*
 * Bundles a user, one ticket and an invite into a single value. Each part is set once by the
 * constructor and returned as-is by its getter, with no null checks.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;

class UserTicket implements GUserTicket
{
    public UserTicket(GUser user, GTicket ticket, GInvite invite)
    {
        // Initialize member variables.
        _user = user;
        _ticket = ticket;
        _invite = invite;
    }

    public GUser getUser()
    {
        return _user;
    }

    public GTicket getTicket()
    {
        return _ticket;
    }

    public GInvite getInvite()
    {
        return _invite;
    }

    private GUser _user;
    private GTicket _ticket;
    private GInvite _invite;
}
