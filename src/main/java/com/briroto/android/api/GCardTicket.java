package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GCardTicket extends GCommon
{
    GTicket getTicket();
    String getInviteCode();
    String getTicketId();
    String getCardId();
    GArray<GCardMemberDescriptor> getCardMembers();
    String getCardMemberId();
    int getAspect();
    long getCreatedTime();
}
