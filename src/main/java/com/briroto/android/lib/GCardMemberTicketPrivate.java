package com.briroto.android.lib;

import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.core.GCommon;

public interface GCardMemberTicketPrivate extends GCommon
{
    public GCardMember getCardMember();
    public GCardTicket getCardTicket();
    public void setCardMember(GCardMemberPrivate cardMember);
    public void setCardTicket(GCardTicketPrivate cardTicket);
}
