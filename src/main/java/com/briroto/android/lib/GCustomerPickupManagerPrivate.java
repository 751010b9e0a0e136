package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GChatMessage;
import com.briroto.android.api.GCustomerPickup;
import com.briroto.android.api.GCustomerPickupManager;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.core.GArray;

public interface GCustomerPickupManagerPrivate extends GCustomerPickupManager, GEventSink
{
    public void start(GBriroto briroto);
    public void stop();
    public GCustomerPickup getCurrentPickup();
    public boolean fetchPickup();
    public boolean sendFeedback(int rating, String comment, boolean contactAgain);
    public boolean setManualETA(long eta);
    public boolean sendArrivalData(GPickupArrivalData arrivalData);
    public boolean holdPickup();
    public boolean arrived();
    public GArray<GChatMessage> getChatMessages();
    public boolean sendChatMessage(String message);
    public void setInviteCode(String inviteCode);
    public void setForeignId(String foreignId);
    public void setActive(boolean active);
    public void spreadChatEvent();
}
