/*
 * Builds a card ticket by forwarding scenario, ticket and reference to a CardTicket made in the
 * constructor; getCardTicket returns that same instance, so later setter calls still change it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GTicket;

class CardTicketBuilder implements GCardTicketBuilder {
    public CardTicketBuilder() {
        _cardTicket = new CardTicket();
    }

    public void addCardMember( GCardMember member ) {
    }

    public void setScenario( String scenario ) {
        _cardTicket.setScenario( scenario );
    }

    public void setTicket( GTicket ticket ) {
        // The ticket must implement GTicketPrivate or the cast throws.
        _cardTicket.setTicket( (GTicketPrivate) ticket );
    }

    public void setReference( String reference ) {
        _cardTicket.setReference( reference );
    }

    public GCardTicket getCardTicket() {
        return _cardTicket;
    }


    private GCardTicketPrivate _cardTicket;
}
