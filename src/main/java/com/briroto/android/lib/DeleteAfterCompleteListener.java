/*
 * Watches tickets for completion and, depending on the delete-after-complete setting in the
 * config, deletes a finished ticket. start must store the GBrirotoPrivate before any event
 * arrives, because both deleteMode and stop read it. attach and detach add or remove this listener
 * on single tickets, and stop removes it from every ticket held by the history manager.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

public class DeleteAfterCompleteListener implements GEventListener
{
    public DeleteAfterCompleteListener() {
    }

    public void start(GBrirotoPrivate briroto) {
        m_briroto = briroto;
    }

    /**
     * Detaches from every ticket in history. start must have run first, because m_briroto is read
     * here.
     */
    public void stop() {
        GArray<GTicket> tickets_ = m_briroto.getHistoryManager().getTickets();
        int count_ = tickets_.length();
        for (int i = 0; i < count_; ++i) {
            tickets_.at(i).removeListener(Helpers.wrapThis(this));
        }
    }

    public void attach(GTicketPrivate ticket) {
        ticket.addListener(Helpers.wrapThis(this));
    }

    public void detach(GTicketPrivate ticket) {
        ticket.removeListener(Helpers.wrapThis(this));
    }

    public final void ticketCompleted(GTicket ticket) {
        Helpers.log(1, "[DeleteAfterComplete.ticketCompleted]");
        // The mode is read from the config on each completion, so a config change takes effect for
        // the next completed ticket. Mode 1 deletes the ticket now, mode 2 only logs, and any
        // other value leaves the ticket alone.
        int mode = deleteMode();
        if (1 == mode) {
            Helpers.log(1, "[DeleteAfterComplete.ticketCompleted] Deleting immediately");
            ticket.deleteTicket();
        } else if (2 == mode) {
            Helpers.log(1, "[DeleteAfterComplete.ticketCompleted] Scheduling deletion (not yet implemented)");
        }
        // Runs in every mode, after any deletion, so this listener is removed from the ticket
        // whatever the mode was.
        ticket.removeListener(Helpers.wrapThis(this));
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventDetail, Object extra) {
        // ticket status event with the completed flag set
        if (4 == eventType && (0x4000000 & eventDetail) != 0) {
            GTicketPrivate ticket_ = (GTicketPrivate)extra;
            ticketCompleted(ticket_);
        }
    }

    public final int deleteMode() {
        return m_briroto.getConfig().getDeleteAfterComplete();
    }

    public GBrirotoPrivate m_briroto;
}
