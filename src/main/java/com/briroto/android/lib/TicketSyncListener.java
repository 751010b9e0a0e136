/*
 * A one-shot listener. On an event of type 1 whose code has bit 4 set, it either posts a
 * ConsentRequest built from the manager's properties or calls syncWithServer, and then removes
 * itself. Other events leave it registered.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.Helpers;

public final class TicketSyncListener implements GEventListener
{
    public TicketSyncListener(ConsentManager ticket, boolean postEndpoint)
    {
        this.ticket = ticket;
        this.postEndpoint = postEndpoint;
    }

    @Override public final void eventsOccurred(GBriroto briroto, int type, int code, Object object)
    {
        // Code 5 (binary 101) has the bit and triggers the work; code 8 does not.
        if ((1 == type) &&
            (0 != (4 & code))) {
            if (postEndpoint) {
                // Package up request.
                ConsentRequest request = new ConsentRequest(new CallbackRouter(ticket), ticket.getProperties());
                ((GBrirotoPrivate)briroto).getServerPost().invokeEndpoint(request, true);
            } else {
                // Now finish sync.
                ticket.syncWithServer();
            }

            // Done with listener.
            briroto.removeListener(Helpers.wrapThis(this));
        }
    }

    public final ConsentManager ticket;
    public final boolean postEndpoint;
}
