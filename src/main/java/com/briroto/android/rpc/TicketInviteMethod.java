package com.briroto.android.rpc;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;

/**
 * Ticket flavour of the invite request, with its own name and event type.
 */
public class TicketInviteMethod
    extends RequestInviteMethod
{
    public static String requestInviteName()
    {
        return Helpers.staticString("ticket_invite");
    }

    @Override
    public String getName()
    {
        return requestInviteName();
    }


    @Override
    public int getInviteEventType()
    {
        return 8192;
    }

    @Override
    public String getInviteCode(GTicketPrivate ticketPrivate)
    {
        return ticketPrivate.getCode();
    }

    /**
     * The code is stored as both the code and the id.
     */
    @Override
    public void applyInviteCode(GTicketPrivate dest, String code)
    {
        dest.setCode(code);
        dest.setId(code);
    }
}
