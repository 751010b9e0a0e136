package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GCardTicketBuilder extends GCommon
{
    GCardTicket getCardTicket();
    void addCardMember(GCardMember member);
    void setTicket(GTicket ticket);
    void setReference(String reference);
}
