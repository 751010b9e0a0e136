package com.briroto.android.lib;

import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardMemberState;
import com.briroto.android.api.GCardMetadata;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GPrimitive;

public interface GCardMemberPrivate extends GCardMember, GEventSink
{
    public long getCreatedTime();
    public void setId(String id);
    public void setCardId(String cardId);
    public void setCreatedTime(long value);
    public void setUserId(String value);
    public GCardMemberDescriptor getInviter();
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setTicket(GCardTicketPrivate ticket);
    public void setRequest(GCardTicketPrivate request);
    public String getInviteId();
    public long getLastModifiedTime();
    public void setInviteId(String inviteId);
    public void setLastModifiedTime(long lastModifiedTime);
    public void setInviter(GCardMemberDescriptor inviter);
    public boolean isDeleting();
    public void setDeleting(boolean deleting);
}
