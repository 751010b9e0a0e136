package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * The main map layer. Without a group it shows every user the user manager knows (the people
 * sharing with me) with their tickets; with a group it shows the group's members and their
 * tickets. Self is shown when setAlwaysShowSelf(true) or when self is a member.
 * <p>
 * Drawing is done by mapLayer (a MapLayerGroupMembers whose group2 is this layer); group member
 * joins, leaves and ticket changes arrive at eventsLayer (a MapLayerGroupEvents whose appLayer is
 * this layer), which is subscribed to the group. User additions and removals without a group
 * arrive here from the briroto.
 */
public class MapLayerApp implements GMapLayerApp, GEventListener
{
    public GBriroto briroto;
    public GMapProvider mapProvider;
    public MapLayerGroupMembers mapLayer;
    public MapLayerGroupEvents eventsLayer;
    public GMapLayerAppListener appListener;
    public GMapLayerListener layerListener;
    public GGroup group;
    public GPrimitive configuration;
    public GPrimitive defaultStyle;
    public GUser activeUser;
    public int followingMode = 1;
    public boolean userVisualAdjustment = false;

    //  Self handling (read and written by MapLayerGroupEvents too).
    public boolean showSelf = false;
    public boolean selfOnMap = false;
    public boolean selfAffectsRegion = false;
    public GTicket selfTicket;

    public boolean started = false;

    ///////////////////////////////////////////////////
    // GMapLayer
    ///////////////////////////////////////////////////

    public void start(GBriroto briroto, GMapProvider mapProvider)
    {
        if (!started && (null != briroto) && (null != mapProvider))
        {
            this.briroto = briroto;
            this.mapProvider = mapProvider;

            //  Drawing layer.
            mapLayer = new MapLayerGroupMembers(briroto, mapProvider);
            mapLayer.group2 = Helpers.wrapThis(this);
            mapLayer.userTickets = new GHashtable();
            mapLayer._userActiveStateAdjustsStyle = userVisualAdjustment;
            mapLayer.start();
            if (null != defaultStyle)
            {
                mapLayer.setDefaultStyle(defaultStyle);
            }
            if (null != configuration)
            {
                mapLayer.setConfiguration(configuration);
            }
            mapLayer.setLayerListener(layerListener);
            mapLayer.setGroup(group);

            //  Group event layer.
            eventsLayer = new MapLayerGroupEvents(briroto, mapProvider);
            eventsLayer.appLayer = Helpers.wrapThis(this);
            eventsLayer.users = new GVector();
            eventsLayer.userLookup = new GHashtable();
            eventsLayer.start();
            eventsLayer.setLayerListener(layerListener);

            briroto.addListener(Helpers.<GEventListener>wrapThis(this));
            started = true;

            setFollowingMode(followingMode);
            populate();
        }
    }

    public void stop()
    {
        if (started)
        {
            if (null != group)
            {
                group.removeListener(eventsLayer);
            }
            briroto.removeListener(Helpers.<GEventListener>wrapThis(this));
            eventsLayer.stop();
            mapLayer.stop();
            selfOnMap = false;
            selfTicket = null;
            started = false;
        }
        mapProvider = null;
    }

    public void setLayerListener(GMapLayerListener layerListener)
    {
        this.layerListener = layerListener;
        if (started)
        {
            mapLayer.setLayerListener(layerListener);
            eventsLayer.setLayerListener(layerListener);
        }
    }

    public void setConfiguration(GPrimitive configuration)
    {
        this.configuration = configuration;
        if (started && (null != configuration))
        {
            mapLayer.setConfiguration(configuration);
        }
    }

    /**
     * Modes as in MapLayerWorld: 1 free, 2 all users, 3 all users with destinations, 4 active
     * user, 5 active user with destination, 6 none.
     */
    public void setFollowingMode(int followingMode)
    {
        this.followingMode = followingMode;
        if (started)
        {
            boolean followingSelf = (2 == followingMode) || (3 == followingMode);
            if ((4 == followingMode) || (5 == followingMode))
            {
                followingSelf = (null != activeUser) && activeUser.isSelf();
            }
            mapLayer._isFollowingSelfUser = followingSelf;
            selfAffectsRegion = followingSelf && selfOnMap;
            mapLayer.setFollowingMode(followingMode);
        }
    }

    public int getFollowingMode()
    {
        return started ? mapLayer.getFollowingMode() : followingMode;
    }

    public GMapRegion getFollowRegion()
    {
        if (!started)
        {
            return null;
        }
        GMapRegion followRegion = null;
        if (mapLayer.isLocked())
        {
            //  Locked region overrides following mode
            followRegion = mapLayer.getLockableItemsRegion();
        }
        else
        {
            int mode = mapLayer.getFollowingMode();
            if ((2 == mode) || (3 == mode))
            {
                followRegion = mapLayer.mapRegionForUsers(getShownUsers(), 3 == mode);
            }
            else if ((4 == mode) || (5 == mode))
            {
                GUser user = mapLayer.getActiveUser();
                if ((null != user) && ((5 == mode) || (null != mapLayer.getCorrectLocationForUser(user))))
                {
                    followRegion = mapLayer.mapRegionForUser(user, 5 == mode, true);
                }
            }
        }
        if (null != followRegion)
        {
            followRegion.capToMinimumSpan(mapLayer.getMinimumSpan());
        }
        return followRegion;
    }

    public void mapRegionWasChanged(boolean locallyInitiated)
    {
        if (started)
        {
            mapLayer.mapRegionWasChanged(locallyInitiated);
        }
    }

    /**
     * The user moving the map breaks a lock; the listener is told before the layer sees the
     * movement.
     */
    public void userMapMovement()
    {
        if (!started)
        {
            return;
        }
        if (mapLayer.isLocked())
        {
            mapLayer.unlockItems();
            if (null != appListener)
            {
                appListener.appLayerLockWasBroken(Helpers.<GMapLayerApp>wrapThis(this));
            }
        }
        mapLayer.userMapMovement();
    }

    /**
     * Taps and long presses on the map are handed to the screen.
     */
    public void locationWasTapped(GLatLng location)
    {
        if (null != appListener)
        {
            appListener.locationWasTapped(location);
        }
    }

    public void locationWasLongPressed(GLatLng location)
    {
        if (null != appListener)
        {
            appListener.locationWasLongPressed(location);
        }
    }

    /**
     * User markers (type 2) and destination markers (type 3) of shown users are reported.
     */
    public void annotationWasSelected(GMapAnnotation annotation)
    {
        if (!started || (null == appListener))
        {
            return;
        }
        GUser user = mapLayer.getUserForAnnotation(annotation);
        if (null != user)
        {
            if (2 == annotation.getAnnotationType())
            {
                appListener.userWasSelected(Helpers.<GMapLayerApp>wrapThis(this), user);
            }
            else if (3 == annotation.getAnnotationType())
            {
                appListener.userDestinationWasSelected(Helpers.<GMapLayerApp>wrapThis(this), user);
            }
        }
    }

    ///////////////////////////////////////////////////
    // GMapLayerApp
    ///////////////////////////////////////////////////

    public void setMapLayerAppListener(GMapLayerAppListener listener)
    {
        appListener = listener;
    }

    /**
     * Switching the group takes everything off the map and fills it again from the new group
     * (or from the user manager when the group is null).
     */
    public void setGroup(GGroup group)
    {
        if (started)
        {
            if (null != this.group)
            {
                this.group.removeListener(eventsLayer);
            }
            clear();
            this.group = group;
            mapLayer.setGroup(group);
            populate();
            if (null != layerListener)
            {
                layerListener.activeRegionChanged();
            }
        }
        else
        {
            this.group = group;
        }
    }

    public void setAlwaysShowSelf(boolean alwaysShowSelf)
    {
        showSelf = alwaysShowSelf;
        if (started)
        {
            if (showSelf && !selfOnMap)
            {
                addSelf();
            }
            else if (!showSelf && selfOnMap && !isGroupMember(briroto.getUserManager().getSelf()))
            {
                removeUser(briroto.getUserManager().getSelf());
                selfOnMap = false;
            }
            if (null != layerListener)
            {
                layerListener.activeRegionChanged();
            }
        }
    }

    public void setUserVisualAdjustmentEnabled(boolean enabled)
    {
        userVisualAdjustment = enabled;
        if (started)
        {
            mapLayer.setUserActiveStateAdjustStyle(enabled);
        }
    }

    public void setDefaultStyle(GPrimitive style)
    {
        defaultStyle = style;
        if (started)
        {
            mapLayer.setDefaultStyle(style);
        }
    }

    public void setActiveUser(GUser user)
    {
        activeUser = user;
        if (started)
        {
            mapLayer.setActiveUser(user);
        }
    }

    public void addLockedUser(GUser user)
    {
        if (!started || (null == user))
        {
            return;
        }
        GVector<GLockableItem> items = new GVector<GLockableItem>();
        items.addElement(new LockableItemUser(user));
        addLockedItems(items);
    }

    public void addLockedMembersAndTickets(GVector<GUserTicket> members, GVector<GTicket> tickets)
    {
        if (!started)
        {
            return;
        }
        GVector<GLockableItem> items = new GVector<GLockableItem>();
        if (null != members)
        {
            for (int i = 0, count = members.length(); i < count; ++i)
            {
                GUser user = members.at(i).getUser();
                if (null != user)
                {
                    items.addElement(new LockableItemUser(user));
                }
            }
        }
        if (null != tickets)
        {
            for (int i = 0, count = tickets.length(); i < count; ++i)
            {
                items.addElement(new LockableItemTicket(tickets.at(i)));
            }
        }
        addLockedItems(items);
    }

    public void removeAllLockedItems()
    {
        if (started && mapLayer.isLocked())
        {
            mapLayer.unlockItems();
            if (null != layerListener)
            {
                layerListener.activeRegionChanged();
            }
        }
    }

    /**
     * Users on the map whose location lies in the visible region.
     */
    public GVector<GUser> getVisibleUsers()
    {
        GVector<GUser> result = new GVector<GUser>();
        if (!started)
        {
            return result;
        }
        GMapRegion region = mapProvider.getVisibleMapRegion();
        Enumeration e = mapLayer.getUserElements().keys();
        while (e.hasMoreElements())
        {
            GUser user = (GUser)e.nextElement();
            GLatLng location = mapLayer.getCorrectLocationForUser(user);
            if ((null != location) && region.containsLatLng(location))
            {
                result.addElement(user);
            }
        }
        return result;
    }

    /**
     * Tickets on the map that have a destination; with visibleOnly, only those whose destination
     * lies in the visible region.
     */
    public GVector<GTicket> getVisibleDestinationsAsTickets(boolean visibleOnly)
    {
        GVector<GTicket> result = new GVector<GTicket>();
        if (!started)
        {
            return result;
        }
        GMapRegion region = visibleOnly ? mapProvider.getVisibleMapRegion() : null;
        Enumeration e = mapLayer.getTicketElements().keys();
        while (e.hasMoreElements())
        {
            GTicket ticket = (GTicket)e.nextElement();
            GPlace destination = ticket.getDestination();
            if ((null != destination) && ((null == region) || region.containsLatLng(destination)))
            {
                result.addElement(ticket);
            }
        }
        return result;
    }

    ///////////////////////////////////////////////////
    // GEventListener
    ///////////////////////////////////////////////////

    /**
     * Self changes (type 1, bit 0x100) move self's marker on the drawing layer. Without a group,
     * users added to or removed from the user manager (type 1, bits 0x800 and 0x1000) are added
     * to or removed from the map.
     */
    public void eventsOccurred(GBriroto briroto, int type, int events, Object obj)
    {
        if (!started || (1 != type))
        {
            return;
        }
        if (((events & 0x100) != 0) && selfOnMap)
        {
            mapLayer.updateUserLocation(this.briroto.getUserManager().getSelf());
        }
        if (null != group)
        {
            return;
        }
        if ((events & 0x800) != 0)
        {
            GUser user = (GUser)obj;
            if (!user.isSelf())
            {
                addUser(user);
                if (null != layerListener)
                {
                    layerListener.activeRegionChanged();
                }
            }
        }
        if ((events & 0x1000) != 0)
        {
            GUser user = (GUser)obj;
            if (!user.isSelf())
            {
                removeUser(user);
                if (null != layerListener)
                {
                    layerListener.activeRegionChanged();
                }
            }
        }
    }

    ///////////////////////////////////////////////////
    // Helpers used by the group layers
    ///////////////////////////////////////////////////

    /**
     * Adds a group member's user (and tickets) to the map.
     */
    public static void addMember(MapLayerApp app, GGroupMember member)
    {
        GUser user = member.getUser();
        if (null == user)
        {
            return;
        }
        if (user.isSelf())
        {
            app.selfOnMap = true;
        }
        if (!app.eventsLayer.users.contains(user))
        {
            app.eventsLayer.users.addElement(user);
        }
        app.mapLayer.addUserToMap(user);
        app.mapLayer.subscribeToUserEvents(user);

        //  Show the travel mode for members.
        GPrimitive styles = CoreFactory.createPrimitive(2);
        styles.put(MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY(), true);
        app.setUserStyle(user, styles);
        if (app.mapLayer._userActiveStateAdjustsStyle)
        {
            app.mapLayer.setUserStateNonActive(user);
        }

        addMemberTickets(app, member);
    }

    /**
     * Adds the member's ticket to the map, once per user.
     */
    public static void addMemberTickets(MapLayerApp app, GGroupMember member)
    {
        GUser user = member.getUser();
        GTicket ticket = member.getTicket();
        if ((null == user) || (null == ticket) || app.eventsLayer.userLookup.containsKey(user))
        {
            return;
        }
        app.addUserTicket(user, ticket);
        app.eventsLayer.userLookup.put(user, ticket);
    }

    public void removeMemberTickets(GGroupMember member)
    {
        GUser user = member.getUser();
        if (null == user)
        {
            return;
        }
        GTicket ticket = (GTicket)eventsLayer.userLookup.remove(user);
        if (null == ticket)
        {
            ticket = member.getTicket();
        }
        if (null != ticket)
        {
            mapLayer.removeTicketFromMap(ticket);
            mapLayer.unsubscribeFromTicketEvents(ticket);
        }
        mapLayer.userTickets.remove(user);
    }

    public void addUserTicket(GUser user, GTicket ticket)
    {
        mapLayer.addTicketToMap(ticket);
        mapLayer.subscribeToTicketEvents(ticket);
        mapLayer.userTickets.put(user, ticket);
    }

    public void setUserStyle(GUser user, GPrimitive style)
    {
        mapLayer.setUserStyle(user, style);
    }

    /**
     * The ticket shown for self: the last active ticket of the history; without activeOnly the
     * last ticket when none is active.
     */
    public GTicket getSelfCorrectTicket(boolean activeOnly)
    {
        GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
        GTicket last = null;
        for (int i = tickets.length() - 1; i >= 0; --i)
        {
            GTicket ticket = tickets.at(i);
            if (null == ticket)
            {
                continue;
            }
            if (ticket.isActive())
            {
                return ticket;
            }
            if (null == last)
            {
                last = ticket;
            }
        }
        return activeOnly ? null : last;
    }

    ///////////////////////////////////////////////////
    // Internals
    ///////////////////////////////////////////////////

    public final void populate()
    {
        if (null != group)
        {
            group.addListener(eventsLayer);
            GArray<GGroupMember> members = group.getMembers();
            for (int i = 0, count = members.length(); i < count; ++i)
            {
                addMember(this, members.at(i));
            }
        }
        else
        {
            GArray<GUser> users = briroto.getUserManager().getUsers();
            for (int i = 0, count = users.length(); i < count; ++i)
            {
                GUser user = users.at(i);
                if ((null != user) && !user.isSelf())
                {
                    addUser(user);
                }
            }
        }
        if (showSelf && !selfOnMap)
        {
            addSelf();
        }
        selfAffectsRegion = mapLayer._isFollowingSelfUser && selfOnMap;
    }

    public final void addUser(GUser user)
    {
        mapLayer.addUserToMap(user);
        mapLayer.subscribeToUserEvents(user);
        eventsLayer.users.addElement(user);
        GTicket ticket = mapLayer.getCorrectTicketForUser(user);
        if (null != ticket)
        {
            addUserTicket(user, ticket);
            eventsLayer.userLookup.put(user, ticket);
        }
        if (mapLayer._userActiveStateAdjustsStyle)
        {
            mapLayer.setUserStateNonActive(user);
        }
    }

    public final void removeUser(GUser user)
    {
        GTicket ticket = (GTicket)mapLayer.userTickets.remove(user);
        eventsLayer.userLookup.remove(user);
        if (null != ticket)
        {
            mapLayer.removeTicketFromMap(ticket);
            mapLayer.unsubscribeFromTicketEvents(ticket);
        }
        mapLayer.removeUserFromMap(user);
        mapLayer.unsubscribeFromUserEvents(user);
        eventsLayer.users.removeElement(user);
        if (mapLayer.isLocked())
        {
            mapLayer.unlockItem(user);
        }
        if (user == mapLayer.getActiveUser())
        {
            mapLayer.setActiveUser(null);
        }
    }

    public final void addSelf()
    {
        GUser self = briroto.getUserManager().getSelf();
        if (null == self)
        {
            return;
        }
        mapLayer.addUserToMap(self);
        mapLayer.subscribeToUserEvents(self);
        selfOnMap = true;
        selfTicket = getSelfCorrectTicket(true);
        if (null != selfTicket)
        {
            addUserTicket(self, selfTicket);
        }
    }

    /**
     * Takes every user and ticket off the map.
     */
    public final void clear()
    {
        GVector<GUser> users = new GVector<GUser>();
        Enumeration e = mapLayer.getUserElements().keys();
        while (e.hasMoreElements())
        {
            users.addElement((GUser)e.nextElement());
        }
        for (int i = 0, count = users.length(); i < count; ++i)
        {
            removeUser(users.at(i));
        }
        GVector<GTicket> tickets = new GVector<GTicket>();
        e = mapLayer.getTicketElements().keys();
        while (e.hasMoreElements())
        {
            tickets.addElement((GTicket)e.nextElement());
        }
        for (int i = 0, count = tickets.length(); i < count; ++i)
        {
            mapLayer.removeTicketFromMap(tickets.at(i));
            mapLayer.unsubscribeFromTicketEvents(tickets.at(i));
        }
        mapLayer.userTickets.clear();
        eventsLayer.userLookup.clear();
        eventsLayer.users.removeAllElements();
        selfOnMap = false;
        selfTicket = null;
    }

    public final boolean isGroupMember(GUser user)
    {
        if ((null == group) || (null == user))
        {
            return false;
        }
        GArray<GGroupMember> members = group.getMembers();
        for (int i = 0, count = members.length(); i < count; ++i)
        {
            if (user == members.at(i).getUser())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Users currently on the map.
     */
    public final GVector<GUser> getShownUsers()
    {
        GVector<GUser> users = new GVector<GUser>();
        Enumeration e = mapLayer.getUserElements().keys();
        while (e.hasMoreElements())
        {
            users.addElement((GUser)e.nextElement());
        }
        return users;
    }

    public final void addLockedItems(GVector<GLockableItem> items)
    {
        if (mapLayer.isLocked())
        {
            for (int i = 0, count = items.length(); i < count; ++i)
            {
                mapLayer.lockItem(items.at(i));
            }
            if (null != layerListener)
            {
                layerListener.activeRegionChanged();
            }
        }
        else
        {
            mapLayer.lockOnItems(items, false);
        }
    }
}
