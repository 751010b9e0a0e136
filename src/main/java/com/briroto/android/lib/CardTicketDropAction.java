/*
 * Drops a card ticket: clears the card member's hold on it, closes the ticket with state 4,
 * announces that through the ticket's listeners and takes it off its user.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardTicket;

public final class CardTicketDropAction extends TrackedTicketSyncJob {
    // Fields
    public GCardMemberPrivate cardMember;
    public GCardTicket cardTicket;

    @Override
    public final boolean notifyEvent() {
        // Unset the active card ticket
        GCardMemberPrivate cardMember = this.cardMember;
        // Identity test: a member now holding a different ticket keeps it.
        if (cardMember.getTicket() == cardTicket)
        {
            cardMember.setTicket(null);
        }

        // Close the ticket and remove it from the user
        ticket.setState(4);
        ticket.eventsOccurred(this.m_briroto, 4, 2048, ticket);
        user.removeTicket(ticket);
        return false;
    }

    public CardTicketDropAction(GBrirotoPrivate briroto, GUserPrivate user, GTicketPrivate ticket, boolean enqueue)
    {
        super(briroto, user, ticket, enqueue);
    }
}
