package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

import java.util.Enumeration;

public interface GUserManager extends GCommon
{
    GUser getSelf();
    GArray<GUser> getUsers();
    GArray<GUser> getStandaloneUsers();
    int startTracking(GUser user);
    GUser findUserByUserId(String screenName);
    GTicket findTicketByInviteCode(String inviteCode);
    int stopTracking(GUser user);
    boolean anyActiveTracked();
    int getUserTrackingMode();
    GUser findUserByInviteCode(String inviteCode);
    void startTrackingAll();
    void stopTrackingAll(boolean fast);
    Enumeration<GUser> getTracking();
    GUser findOrCreateUserByUserId(String userId);
    GTrack getSelfTrack();
}
