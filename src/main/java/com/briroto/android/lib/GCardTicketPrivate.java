package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;

public interface GCardTicketPrivate extends GCardTicket
{
    public String getReference();
    public void setCardId(String cardId);
    public void setCardMemberId(String cardMemberId);
    public void setCreatedTime(long createdTime);
    public void setInviteCode(String inviteCode);
    public void setReference(String reference);
    public void setTicket(GTicketPrivate ticket);
    public void setTicketId(String ticketId);
    public void addCardMember(GCardMemberDescriptor cardMember);
}
