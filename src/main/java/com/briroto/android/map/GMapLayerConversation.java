package com.briroto.android.map;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GDrawable;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;

/**
 * Shows a chosen set of users (a conversation) and their destinations.
 */
public interface GMapLayerConversation extends GMapLayer
{
    void addUser(GUser user);
    void setActiveUser(GUser user);
    void setUserNameProvider(GUserNameProvider userNameProvider);
    void setMapLayerConversationListener(GMapLayerConversationListener listener);
    void setFocusedUser(GUser user);
    void setTrackingSelfUserEnabled(boolean trackingEnabled);
    void addUser(GUser user, GPrimitive style);
    void addTicket(GTicket ticket);
    void addTicket(GTicket ticket, GPrimitive style);
    void removeUser(GUser user);
    void removeTicket(GTicket ticket);
    void setUserStateDrawable(GUser user, int state, GDrawable drawable);
    void setUserBubbleDrawable(GUser user, GDrawable drawable);
    void setUserDestinationDrawable(GUser user, int state, GDrawable drawable);
    void setUserStyle(GUser user, GPrimitive style);
    boolean getUserVisualAdjustmentEnabled();
    void setUserVisualAdjustmentEnabled(boolean enabled);
}
