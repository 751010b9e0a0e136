package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface GCustomerPickup extends GCommon
{
    String getChatRoomId();
    String getPhase();
    long getDueTime();
    long getCompletedTime();
    long getArrivedTime();
    long getManualEta();
    String getInviteCode();
    String getNotes();
    GArray<String> getChatEnabledPhases();
    long getOrgId();
    long getCreatedTime();
    String getForeignId();
    String getCustomerName();
    GPickupHours getPickupHours();
    GPickupHours getStoreHours();
    String getOrgForeignId();
    String getPickupInstructions();
    GArray<GPrimitive> getMetadata();
    GArray<GPickupItem> getPickupItems();
    GPickupArrivalData getCustomerArrivalData();
    boolean hasFeedback();
    long getFeedbackCreatedTime();
    long getFeedbackCustomerRating();
    String getFeedbackCustomerComment();
    boolean getFeedbackCanContact();
}
