/*
 * Wraps a favorite ticket for the test-send spinner. The ArrayAdapter displays each item through
 * toString, so the ticket's name becomes its row text.
 */
package com.briroto.android.briroto;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;

class DialogTestSend$TicketWrapper {
    final DialogTestSend send;
    GTicketPrivate _ticket;

    DialogTestSend$TicketWrapper(DialogTestSend dialogTestSend, GTicketPrivate ticket) {
        this.send = dialogTestSend;
        this._ticket = ticket;
    }

    @Override
    public String toString() {
        return Helpers.safeStr(this._ticket.getName());
    }
}
