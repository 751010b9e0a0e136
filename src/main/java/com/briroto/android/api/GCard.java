package com.briroto.android.api;

import com.briroto.android.core.GArray;

public interface GCard extends GEventSink
{
    String getName();
    GCardMember getSelfMember();
    String getId();
    GArray<GCardMember> getMembers();
    GArray<GCardInvite> getInvites();
    GArray<GCardObject> getObjects();
    GCardActivity getActivity();
    boolean sendCardInvite(GCardInvite invite);
    boolean deleteMember(GCardMember member);
    boolean startRequesting(GCardTicket request);
    boolean stopSharing();
    boolean startSharing(GCardTicket ticket);
    int getState();
    boolean updateName(String name);
    boolean deleteCardInvite(GCardInvite invite);
    void removeObject(GCardObject object);
    GCardInvite findInviteByInviteId(String id);
    GCardMember findMemberByMemberId(String id);
    long getCreatedTime();
    boolean shouldReply(GCardTicket request);
    boolean declineRequest(GCardTicket request);
    boolean acceptCardRequest(GCardInvite invite);
    void addObject(GCardObject object);
}
