package com.briroto.android.rpc;

import com.briroto.android.hal.Helpers;

/**
 * The watch's answer to a received share (ticket_invite): same body and checks as
 * request_invite_response; the provider's listener looks the code up among received shares.
 */
public class TicketInviteResponseMethod extends RequestInviteResponseMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("ticket_invite_response");
    }
}
