/*
 * Builds a partner auto item, marked valid, whose ticket builder makes a new ticket with one
 * Facebook invite, the given message and the given duration in milliseconds; no source is set.
 */
package com.briroto.android.briroto.partners;

import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.TicketBuilder;

public class AutoFacebook extends AutoItem
{
    //====================================================================
    // Public methods

    public AutoFacebook(String id, String message, int duration)
    {
        super(id, null, false);
        _ticketBuilder = new TicketBuilder();
        // Facebook invite
        _ticketBuilder.add(new InviteBuilder(true, 5, null, null));
        _ticketBuilder._durationMs = duration;
        _ticketBuilder._message = message;
        _ticketBuilder._type = TicketBuilder.Type.New;
        _source = null;
        _valid = true;
    }
}
