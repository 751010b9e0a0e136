package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardActivity;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

public interface GCardPrivate extends GCard, GEventSink
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setId(String id);
    public String getTypeId();
    public String getInviteCode();
    public long getLastModifiedTime();
    public GBrirotoPrivate getBriroto();
    public boolean isAcknowledged();
    public boolean stopRequesting();
    public boolean createEvent(String type, GPrimitive primitive);
    public boolean createEvent(String type, GPrimitive primitive, String id);
    public void addMember(GCardMemberPrivate member);
    public void removeMember(GCardMemberPrivate member);
    public void addInvite(GCardInvitePrivate invite);
    public void removeInvite(GCardInvitePrivate invite);
    public GCardMember findMemberByUserId(String userId);
    public GCardObject findObjectByObjectId(String id);
    public void addObjectInternal(GCardObjectPrivate object);
    public void removeObjectInternal(GCardObjectPrivate object);
    public void setState(int state);
    public void setName(String name);
    public void setTypeId(String typeId);
    public void setInviteCode(String inviteCode);
    public void setCreatedTime(long time);
    public void setLastModifiedTime(long time);
}
