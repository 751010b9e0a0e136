package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardType;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import java.util.Enumeration;

public interface GCardManagerPrivate extends GCardManager, GEventSink
{
    public void start(GBrirotoPrivate briroto);
    public boolean isStarted();
    public void stop();
    public GArray<GCardType> getCardTypes();
    public void setActive(boolean active);
    public boolean joinCard(GCard card);
    public boolean removeCard(GCardPrivate card);
    public int getNumTrackers(GCard card);
    public Enumeration<GCard> getTracking();
    public GCardMember findCardMemberByTicketId(String id, boolean isSelf);
    public GCardType findCardTypeById(String id);
    public boolean addCard(GCardPrivate card);
    public void handleCardsFeedNotification(GPrimitive cardsFeed);
    public void decodeInvite(GEventSink listener, String inviteCode, int ctx, GInvite invite);
    public void handleCardTypesNotification();
    public void saveCardTypes(GPrimitive payload);
    public void handleCardNotification(GPrimitive ticketData);
    public void setSynced(boolean synced);
}
