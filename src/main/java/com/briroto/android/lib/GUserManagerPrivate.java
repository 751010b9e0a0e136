package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import java.util.Enumeration;

public interface GUserManagerPrivate extends GUserManager
{
    public boolean isStarted();
    public GUserPrivate extractFromCache(String id, boolean query);
    public void start(GBrirotoPrivate briroto, GPrimitive json);
    public void stop();
    public boolean anyActive();
    public void addTicketToInviteIndex(GUser user, GTicket ticket);
    public void removeTicketFromInviteIndex(GTicket ticket);
    public void addUser(GUserPrivate user);
    public void removeUser(GUserPrivate user);
    public GUserPrivate resolveUser(GUserPrivate user);
    public void addStandaloneUser(GUserPrivate user);
    public void removeStandaloneUser(GUserPrivate user);
    public void setActive(boolean active);
    public void setSelfLocation(GLocation location, boolean updated, boolean broadcast);
    public void modifyUser(GUserPrivate user, String oldId, String newId);
    public void setUserTrackingMode(int onOff);
    public void enablePersistence(boolean doOn);
    public void enableSorting(boolean enabled);
    public void orderChanged();
    public int getNumTrackers(GUser user);
    public void refreshUser(GUserPrivate user);
    public void save();
    public GTicket viewTicket(GUserTicket userTicket);
    public void setSelfUserId(String userId, boolean write);
}
