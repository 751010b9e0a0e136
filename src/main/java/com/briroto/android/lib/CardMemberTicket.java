/*
 * Pairs a card member with a card ticket behind the private interface. The getters return the
 * stored private objects typed as their public API interfaces, and the setters replace them with
 * no checks, so either may be null until it is set.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;

public class CardMemberTicket implements GCardMemberTicketPrivate {

    public GCardMemberPrivate m_cardMember;
    public GCardTicketPrivate m_cardTicket;

    @Override
    public GCardMember getCardMember() {
        return this.m_cardMember;
    }

    @Override
    public GCardTicket getCardTicket() {
        return this.m_cardTicket;
    }

    @Override
    public void setCardMember(GCardMemberPrivate cardMember) {
        this.m_cardMember = cardMember;
    }

    @Override
    public void setCardTicket(GCardTicketPrivate cardTicket) {
        this.m_cardTicket = cardTicket;
    }
}
