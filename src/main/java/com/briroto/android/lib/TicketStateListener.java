package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;

public final class TicketStateListener implements GEventListener
{
    @Override public final void eventsOccurred(GBriroto briroto, int type, int code, Object object)
    {
        // Code bit 0x8000 on type 1 carries the changed ticket as the event object.
        if ((1 == type) &&
            (0 != (0x8000 & code))) {
            // Get the ticket that was changed and check if it is the target ticket.
            GTicket currTicket = (GTicket)object;
            if (Helpers.safeEquals(currTicket.getId(), ticketId)) {
                // Ticket is updated.  Detach from briroto.
                this.briroto.removeListener(Helpers.wrapThis(this));
                this.briroto = null;

                // Release on state 64, otherwise keep listening on the ticket.
                int state = currTicket.getState();
                if (state == 64) {
                    SiteConfigurationManager.forwardReleaseSite(owner);
                    return;
                }
                this.ticket = (GTicketPrivate)currTicket;
                currTicket.addListener(Helpers.wrapThis(this));
            }
        }

        // Release the owner on this event as well.
        if (4 == type && (0 != (2 & code))) {
            SiteConfigurationManager.forwardReleaseSite(owner);
        }
    }

    public SiteConfigurationManager owner;
    public GBriroto briroto;
    public GTicketPrivate ticket;
    public String ticketId;
}
