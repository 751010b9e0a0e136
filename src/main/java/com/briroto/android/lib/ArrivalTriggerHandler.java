/*
 * Forwards each received ticket, together with the stored trigger, to handler.completeArrival; set
 * both fields before any ticket arrives.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GArrivalTrigger;
import com.briroto.android.api.GTicket;

public final class ArrivalTriggerHandler implements TicketCallback {
    public TriggersManager handler;
    public GArrivalTrigger trigger;

    @Override
    public final void onTicket( GTicket ticket ) {
        handler.completeArrival( ticket, trigger );
    }
}
