/*
 * Holds one card ticket's data in plain fields behind the GCardTicketPrivate interface. Getters
 * return the stored values and setters overwrite them directly, with no checks. The aspect comes
 * from the constructor, createdTime starts at 0, and the object references start null until set.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

public class CardTicket implements GCardTicketPrivate
{
    public CardTicket(int aspect)
    {
        this.aspect = aspect;
        // createdTime stays 0 until setCreatedTime is called.
        this.createdTime = 0L;
    }

    @Override
    public int getAspect()
    {
        return aspect;
    }

    @Override
    public String getCardId()
    {
        return cardId;
    }

    @Override
    public String getCardMemberId()
    {
        return cardMemberId;
    }

    @Override
    public GArray<GCardMemberDescriptor> getCardMembers()
    {
        // Returns null until the first addCardMember call, not an empty array.
        return cardMembers;
    }

    @Override
    public long getCreatedTime()
    {
        return createdTime;
    }

    @Override
    public String getInviteCode()
    {
        return inviteCode;
    }

    @Override
    public String getReference()
    {
        return reference;
    }

    @Override
    public GTicket getTicket()
    {
        return ticket;
    }

    @Override
    public String getTicketId()
    {
        return ticketId;
    }

    @Override
    public void setCardId(String cardId)
    {
        this.cardId = cardId;
    }

    @Override
    public void setCardMemberId(String cardMemberId)
    {
        this.cardMemberId = cardMemberId;
    }

    @Override
    public void setCreatedTime(long createdTime)
    {
        this.createdTime = createdTime;
    }

    @Override
    public void setInviteCode(String inviteCode)
    {
        this.inviteCode = inviteCode;
    }

    @Override
    public void setReference(String reference)
    {
        this.reference = reference;
    }

    @Override
    public void setTicket(GTicketPrivate ticket)
    {
        this.ticket = ticket;
    }

    @Override
    public void setTicketId(String ticketId)
    {
        this.ticketId = ticketId;
    }

    /**
     * The member list is created on the first add. Members are appended in call order, and
     * duplicates are kept.
     */
    @Override
    public void addCardMember(GCardMemberDescriptor cardMember)
    {
        if (cardMembers == null) {
            cardMembers = new GVector<GCardMemberDescriptor>();
        }
        cardMembers.addElement(cardMember);
    }

    public int aspect;
    public String inviteCode;
    public String cardId;
    public String cardMemberId;
    public String ticketId;
    /**
     * Stored as the private ticket type and handed out through getTicket as a GTicket.
     */
    public GTicketPrivate ticket;
    public String reference;
    public long createdTime;
    public GVector<GCardMemberDescriptor> cardMembers;
}
