package com.briroto.android.rpc;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.GTicketPrivate;

/**
 * The ticket a consumer asks the phone to send (send_ticket body).
 */
public class TicketSerializer
{
    public static void toPrimitive(GTicket ticket, GPrimitive dest)
    {
        ((GPersistable)ticket).encode(dest, 0);
    }

    //! Fills ticket from src; returns null, or the RpcErrors code when the body can't be read.
    public static String fromPrimitive(GTicketPrivate ticket, GPrimitive src, GBriroto briroto)
    {
        try
        {
            ticket.decode(src);
            return null;
        }
        catch (RuntimeException e)
        {
            return RpcErrors.INVALID_BODY();
        }
    }
}
