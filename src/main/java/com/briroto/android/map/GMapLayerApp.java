package com.briroto.android.map;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;

/**
 * The main map layer: self, the people sharing with me and their destinations, optionally
 * limited to a group. It can lock the camera on chosen users and tickets.
 */
public interface GMapLayerApp extends GMapLayer
{
    void setMapLayerAppListener(GMapLayerAppListener listener);
    void setGroup(GGroup group);
    void setAlwaysShowSelf(boolean alwaysShowSelf);
    void setUserVisualAdjustmentEnabled(boolean enabled);
    void setDefaultStyle(GPrimitive style);
    void setActiveUser(GUser user);

    void addLockedUser(GUser user);
    void addLockedMembersAndTickets(GVector<GUserTicket> members, GVector<GTicket> tickets);
    void removeAllLockedItems();

    GVector<GUser> getVisibleUsers();
    GVector<GTicket> getVisibleDestinationsAsTickets(boolean includeSelf);
}
