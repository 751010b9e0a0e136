/*
 * Builds a card ticket of one type. The constructor creates the CardTicket, and each setter
 * forwards to it. getCardTicket returns that same object, so changes made after the call still
 * affect it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GTicket;

public class CardTicketBuilderImpl implements GCardTicketBuilder
{
    public GCardTicketPrivate ticket;

    public CardTicketBuilderImpl(int type)
    {
        ticket = new CardTicket(type);
    }

    @Override
    public GCardTicket getCardTicket()
    {
        return ticket;
    }

    @Override
    public void addCardMember(GCardMember member)
    {
        // A null member is ignored. Only the member's id and card id are copied into a new
        // descriptor, and the member itself is not kept.
        if (member == null) return;

        GCardMemberDescriptorPrivate    descriptor;

        descriptor = LibFactory.createCardMemberDescriptor();
        descriptor.setId(member.getId());
        descriptor.setCardId(member.getCardId());
        ticket.addCardMember(descriptor);
    }

    @Override
    public void setTicket(GTicket ticket)
    {
        // The argument must implement GTicketPrivate. Any other GTicket throws ClassCastException
        // here.
        this.ticket.setTicket((GTicketPrivate) ticket);
    }

    @Override
    public void setReference(String reference)
    {
        this.ticket.setReference(reference);
    }
}
