package com.briroto.android.briroto.partners;

import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.TicketBuilder;

//
// Ad-hoc item: a new ticket with a duration and message, sent to the
// e-mail and SMS recipients added to it.
//

public class AutoAdHoc extends AutoItem
{
    /**
     * Starts invalid, with duration and message taken from the arguments; the item becomes valid
     * only once a recipient is added.
     */
    public AutoAdHoc(String sDuration, String sUid, int duration)
    {
        super(sDuration, null, false);
        TicketBuilder tb = new TicketBuilder();
        _ticketBuilder = tb;
        tb._durationMs = duration;
        tb._message = sUid;
        tb._type = TicketBuilder.Type.New;
        // Clears the base constructor's "fav" source, so sendTicket builds with a null source
        // unless setSource is called.
        _source = null;
    }

    public void addEmail(String sEmail)
    {
        // Invite type 2: e-mail
        _ticketBuilder.add(new InviteBuilder(true, 2, sEmail, null));
        _valid = true;
    }

    public void addSms(String sSms)
    {
        // Invite type 3: SMS
        _ticketBuilder.add(new InviteBuilder(true, 3, sSms, null));
        _valid = true;
    }
}
