package com.briroto.android.api;

public interface GCardInvite extends GEventSink
{
    GInvite getInvite();
    String getCardId();
    GCardMemberDescriptor getInviter();
    String getId();
    GCardMemberDescriptor getInvitee();
}
