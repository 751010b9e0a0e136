package com.briroto.android.api;

public interface GCardMember extends GEventSink
{
    boolean isSelf();
    String getUserId();
    String getId();
    String getCardId();
    GCardTicket getRequest();
    GCardTicket getTicket();
    GCardMemberState getState();
    GCardTicket getSharingTicket();
    GCardTicket getRequestingTicket();
}
