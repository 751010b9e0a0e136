package com.briroto.android.mapfragment;

import android.content.Context;
import android.graphics.Color;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GLocation;
import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.hal.Helpers;
import com.briroto.android.mapprovider.GMapControl;
import com.briroto.android.mapprovider.GMapElementMarker;
import com.briroto.android.mapprovider.GMapElementPolyline;
import com.briroto.android.util.ListenerList;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Shows Briroto users on a GMapFragment: the members of the added groups and the added or
 * followed members, with their locations, tracks, routes and destinations. Followed groups and
 * members (flags 0x01 location, 0x02 destinations) decide the camera span. Any briroto, group or
 * map change schedules one refresh pass (TaskDispatcher kind 13) on the briroto handler, which
 * draws the elements and sweeps away those no longer needed.
 */
public class GMapBrirotoLayer implements GEventListener, GMapFragment.OnMapControlStateChanged,
    GMapFragment.OnClickLockButton, GMapControl.OnClickMarker
{
    /**
     * Told when the user taps a member's marker.
     */
    public interface OnClickMember
    {
        void onClickMember(GGroupMember member, boolean withZoom);
    }

    public final Context context;
    public GBriroto briroto;
    public final GMapFragment fragment;

    //  Shown and followed content.
    public final LinkedList<GGroup> groups = new LinkedList<GGroup>();
    public final LinkedList<GGroupMember> members = new LinkedList<GGroupMember>();
    public final HashMap<GGroup, Integer> groupFlags = new HashMap<GGroup, Integer>();
    public final HashMap<GGroupMember, Integer> memberFlags = new HashMap<GGroupMember, Integer>();
    public GGroupMember focusMember;

    //  Elements on the map, by user id.
    public final HashMap<String, UserElements> userElementMap = new HashMap<String, UserElements>();

    //  Display options.
    public boolean showSelf = true;
    public boolean showOthers = true;
    public boolean showRoutes = true;
    public boolean showHistory = true;
    public boolean showSelfHistory = false;
    public boolean showLabels = true;
    public boolean metric = false;
    public boolean updateLockButton = true;

    //  Refresh state.
    public boolean refreshPending = false;
    public boolean bubblePending = false;
    public boolean lockButtonDirty = true;
    public boolean selfPresent = false;
    public final TaskDispatcher refreshTask;
    public GMapSpan span;

    public final ListenerList<OnClickMember> clickMemberListeners = new ListenerList<OnClickMember>();

    public GMapBrirotoLayer(Context context, GBriroto briroto, GMapFragment fragment)
    {
        this.context = context;
        this.briroto = briroto;
        this.fragment = fragment;
        this.refreshTask = new TaskDispatcher(13, this);

        if (null != briroto)
        {
            briroto.addListener(Helpers.<GEventListener>wrapThis(this));
        }
        fragment.addOnMapControlStateChanged(this);
        fragment.addOnClickLockButton(this);
        if (null != fragment.getMapControl())
        {
            fragment.getMapControl().addOnClickMarkerListener(this);
        }
        requestRefresh();
    }

    ///////////////////////////////////////////////////
    // Options
    ///////////////////////////////////////////////////

    public void enableLockButton(boolean enable)
    {
        updateLockButton = enable;
        lockButtonDirty = true;
        if (!enable)
        {
            fragment.setLockButtonVisible(false);
        }
        requestRefresh();
    }

    public void setMetric(boolean metric)
    {
        this.metric = metric;
    }

    public void setShowTrails(boolean show)
    {
        showRoutes = show;
        requestRefresh();
    }

    public void setShowSelf(boolean show)
    {
        showSelf = show;
        requestRefresh();
    }

    public void setShowOthers(boolean show)
    {
        showOthers = show;
        requestRefresh();
    }

    public void setShowDestinations(boolean show)
    {
        showHistory = show;
        requestRefresh();
    }

    public void setShowRecentSelfDestinations(boolean show)
    {
        showSelfHistory = show;
        requestRefresh();
    }

    public void setShowLabels(boolean show)
    {
        showLabels = show;
        requestRefresh();
    }

    public void addOnClickMember(OnClickMember listener)
    {
        clickMemberListeners.add(listener);
    }

    public void removeOnClickMember(OnClickMember listener)
    {
        clickMemberListeners.remove(listener);
    }

    ///////////////////////////////////////////////////
    // Content
    ///////////////////////////////////////////////////

    public void add(GGroup group)
    {
        if ((null != group) && !groups.contains(group))
        {
            groups.add(group);
            group.addListener(Helpers.<GEventListener>wrapThis(this));
            requestRefresh();
        }
    }

    public void add(GGroupMember member)
    {
        if ((null != member) && !members.contains(member))
        {
            members.add(member);
            requestRefresh();
        }
    }

    public void remove(GGroupMember member)
    {
        members.remove(member);
        memberFlags.remove(member);
        if (member == focusMember)
        {
            focusMember = null;
        }
        lockButtonDirty = true;
        requestRefresh();
    }

    public void removeAll()
    {
        for (GGroup group : groups)
        {
            group.removeListener(Helpers.<GEventListener>wrapThis(this));
        }
        groups.clear();
        members.clear();
        groupFlags.clear();
        memberFlags.clear();
        focusMember = null;
        lockButtonDirty = true;
        requestRefresh();
    }

    public void follow(GGroup group, int flags)
    {
        if (null != group)
        {
            groupFlags.put(group, flags);
            lockButtonDirty = true;
            requestRefresh();
        }
    }

    public void follow(GGroupMember member, int flags)
    {
        if (null != member)
        {
            memberFlags.put(member, flags);
            lockButtonDirty = true;
            requestRefresh();
        }
    }

    public void unfollowAll()
    {
        groupFlags.clear();
        memberFlags.clear();
        lockButtonDirty = true;
        requestRefresh();
    }

    /**
     * The active (focus) member is drawn on top, with its accuracy circle, track and route, and
     * its bubble is shown on the next refresh.
     */
    public void setActive(GGroupMember member)
    {
        focusMember = member;
        bubblePending = (null != member);
        requestRefresh();
    }

    public GGroupMember getActive()
    {
        return focusMember;
    }

    /**
     * Self's last known location; indoors[0] tells whether there is one to use.
     */
    public GLocation getBestLocation(boolean[] indoors)
    {
        GLocation location = null;
        if (null != briroto)
        {
            GLocationManager locationManager = briroto.getLocationManager();
            location = (null != locationManager) ? locationManager.getLocation() : null;
            if ((null == location) && (null != briroto.getUserManager().getSelf()))
            {
                location = briroto.getUserManager().getSelf().getLocation();
            }
        }
        if ((null != indoors) && (indoors.length > 0))
        {
            indoors[0] = (null != location) && location.hasLocation();
        }
        return location;
    }

    /**
     * Moves the camera to the span (with a border), when it holds any point.
     */
    public void setSpan(GMapSpan span)
    {
        this.span = span;
        GMapControl control = fragment.getMapControl();
        if ((null != control) && (null != span) && !span.isEmpty())
        {
            control.setSpan(span, (int)(40 * getDensity()), true);
        }
    }

    ///////////////////////////////////////////////////
    // Refresh pass helpers (TaskDispatcher kind 13)
    ///////////////////////////////////////////////////

    public final void requestRefresh()
    {
        if (!refreshPending && (null != briroto))
        {
            refreshPending = true;
            briroto.getHandler().post(refreshTask);
        }
    }

    public static boolean isSelf(GGroupMember member)
    {
        return (null != member) && (null != member.getUser()) && member.getUser().isSelf();
    }

    /**
     * Members of the added and followed groups, then the added and followed members, each once.
     */
    public LinkedList<GGroupMember> getGroupMembers()
    {
        LinkedHashSet<GGroupMember> set = new LinkedHashSet<GGroupMember>();
        LinkedHashSet<GGroup> allGroups = new LinkedHashSet<GGroup>(groups);
        allGroups.addAll(groupFlags.keySet());
        for (GGroup group : allGroups)
        {
            for (GGroupMember member : Helpers.emptyIfNull(group.getMembers()))
            {
                set.add(member);
            }
        }
        set.addAll(members);
        set.addAll(memberFlags.keySet());
        return new LinkedList<GGroupMember>(set);
    }

    public GLocation getLocation(GGroupMember member)
    {
        GUser user = member.getUser();
        if (null == user)
        {
            return null;
        }
        if (user.isSelf())
        {
            return getBestLocation(null);
        }
        return user.getLocation();
    }

    public int getTravelMode(GGroupMember member)
    {
        GTicket ticket = member.getTicket();
        return ((null != ticket) && (null != ticket.getTravelMode())) ? ticket.getTravelMode().getMode() : 0;
    }

    /**
     * Bit 0x01: the member has a location; bit 0x02: the member shares with an unexpired ticket,
     * so a location is still expected.
     */
    public int getState(GGroupMember member)
    {
        int state = 0;
        GLocation location = getLocation(member);
        if ((null != location) && location.hasLocation())
        {
            state |= 0x01;
        }
        GTicket ticket = member.getTicket();
        if ((null != ticket) && (null != briroto) && (ticket.getExpireTime() > briroto.getTime()))
        {
            state |= 0x02;
        }
        return state;
    }

    public String getNickname(GGroupMember member)
    {
        return (showLabels && (null != member.getUser())) ? member.getUser().getNickname() : null;
    }

    public float getDensity()
    {
        return context.getResources().getDisplayMetrics().density;
    }

    public UserElements getUserElements(GUser user)
    {
        if (null == user)
        {
            return null;
        }
        UserElements elements = userElementMap.get(user.getId());
        if (null == elements)
        {
            elements = new UserElements();
            elements.ticketElements = new HashMap<String, TicketElements>();
            userElementMap.put(user.getId(), elements);
        }
        return elements;
    }

    public final TicketElements getTicketElements(UserElements elements, GTicket ticket)
    {
        TicketElements tracker = elements.ticketElements.get(ticket.getId());
        if (null == tracker)
        {
            tracker = new TicketElements();
            elements.ticketElements.put(ticket.getId(), tracker);
        }
        return tracker;
    }

    /**
     * A route is drawn as the ticket's polyline (grey); a track as the user's polyline (blue for
     * self, green for others).
     */
    public void addTrack(GUser user, GTicket ticket, GTrack track, boolean isRoute, int zIndex)
    {
        GMapControl control = fragment.getMapControl();
        UserElements elements = getUserElements(user);
        if ((null == control) || (null == elements))
        {
            return;
        }
        GMapElementPolyline polyline;
        if (isRoute && (null != ticket))
        {
            TicketElements tracker = getTicketElements(elements, ticket);
            if (null == tracker.polyline)
            {
                tracker.polyline = control.createPolyline();
            }
            polyline = tracker.polyline;
            polyline.setColor(Color.argb(200, 99, 99, 99));
            tracker.state |= 0x02;
        }
        else
        {
            if (null == elements.polyline)
            {
                elements.polyline = control.createPolyline();
            }
            polyline = elements.polyline;
            polyline.setColor(user.isSelf() ? Color.argb(200, 90, 90, 255) : Color.argb(200, 76, 175, 80));
            elements.state |= 0x04;
        }
        polyline.setZIndex(zIndex);
        polyline.setWidth(4 * getDensity());
        polyline.setTrack(track);
    }

    public void addDestination(GUser user, GTicket ticket, boolean focus, int zIndex)
    {
        GMapControl control = fragment.getMapControl();
        UserElements elements = getUserElements(user);
        GPlace destination = ticket.getDestination();
        if ((null == control) || (null == elements) || (null == destination))
        {
            return;
        }
        TicketElements tracker = getTicketElements(elements, ticket);
        if (null == tracker.marker)
        {
            tracker.marker = control.createMarker();
        }
        tracker.marker.setZIndex(zIndex);
        tracker.marker.setPosition(destination.getLatitude(), destination.getLongitude());
        tracker.marker.setAnchor(0.5f, 1.0f);
        tracker.marker.setTitle(showLabels ? destination.getName() : null);
        tracker.marker.setImageResource(R.drawable.marker_64_destination);
        tracker.state |= 0x01;
    }

    public void setSelfPresent(boolean present)
    {
        selfPresent = present;
    }

    ///////////////////////////////////////////////////
    // Listeners
    ///////////////////////////////////////////////////

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object obj)
    {
        requestRefresh();
    }

    @Override
    public void onMapControlStateChanged(GMapFragment f, GMapControl mc, GMapControl.State state)
    {
        if ((GMapControl.State.Created == state) && (null != mc))
        {
            mc.addOnClickMarkerListener(this);
        }
        lockButtonDirty = true;
        requestRefresh();
    }

    /**
     * The lock button follows the active member again, or every shown group without one.
     */
    @Override
    public void onClickLockButton(GMapFragment f)
    {
        if (null != focusMember)
        {
            follow(focusMember, 3);
        }
        else
        {
            for (GGroup group : groups)
            {
                follow(group, 3);
            }
        }
    }

    @Override
    public void onClickMarker(GMapFragment f, GMapControl control, GMapElementMarker marker)
    {
        for (GGroupMember member : getGroupMembers())
        {
            UserElements elements = (null != member.getUser()) ? userElementMap.get(member.getUser().getId()) : null;
            if ((null != elements) && (null != marker) && (marker == elements.marker))
            {
                setActive(member);
                for (OnClickMember listener : clickMemberListeners.getImmutableList())
                {
                    listener.onClickMember(member, false);
                }
                return;
            }
        }
    }
}
