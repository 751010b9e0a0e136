package com.briroto.android.lib;

import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;

public interface GCardInvitePrivate extends GCardInvite, GEventSink
{
    public long getCreatedTime();
    public long getLastModifiedTime();
    public void setCardId(String cardId);
    public void setCreatedTime(long createdTime);
    public void setId(String id);
    public void setInvite(GInvite invite);
    public void setInvitee(GCardMemberDescriptor invitee);
    public void setInviter(GCardMemberDescriptor inviter);
    public void setLastModifiedTime(long lastModifiedTime);
}
