/*
 * Extends the common map layer's event handling for a group's members, always letting the base
 * class process each event first. Type 1 region changes and type 3 ticket removals act on this
 * layer itself. Type 10 member events pass additions to the static MapLayerApp.addMember along
 * with the group held in group2. Removals of a member or of its ticket are cleaned up through that
 * group's mapLayer, and the layer listener is told that the active region changed.
 */
package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.hal.GHashtable;

public final class MapLayerGroupMembers extends MapLayerCommon
{
    /**
     * Group passed to MapLayerApp.addMember; its mapLayer receives all removal cleanup, so type 10
     * events need it set.
     */
    public MapLayerApp group2;
    /**
     * Keyed by user; an entry is removed when that member's ticket is taken off the map.
     */
    public GHashtable userTickets;
    
    public MapLayerGroupMembers(GBriroto parent, GMapProvider host)
    {
        super(parent, host);
    }

    @Override public final void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
    	// Read once before the base class runs, so every branch below acts on the same group even
    	// if group2 is reassigned meanwhile.
    	MapLayerApp group = group2;
       	super.eventsOccurred(briroto, type, code, extra);
        // code is a bit mask, so several branches within one type can run for a single event; for
        // example type 10 with code 0x30 runs both the add (0x10) and remove (0x20) branches.
        if (1 == type)
        {
            if ((0x2000 & code) != 0)
            {
                GMapLayerListener listener = layerListener;
                if (null != listener)
                {
                    listener.activeRegionChanged();
                }
            }
        }
        else if (3 == type)
        {
            if ((8 & code) != 0)
            {
                // extra must be a GTicket here, otherwise the cast throws ClassCastException.
                GTicket ticket = (GTicket)extra;

                // Remove ticket from map and any subscriptions.
                removeTicketFromMap(ticket);
                unsubscribeFromTicketEvents(ticket);
            }
        }
        else if (10 == type)
        {
            // New members go through MapLayerApp.addMember on the group rather than through this
            // layer directly.
            if ((0x10 & code) != 0)
            {
            	MapLayerApp.addMember(group, (GGroupMember)extra);
            }
            if ((0x20 & code) != 0)
            {
                // Member removed, drop its user and ticket from the map.
                GUserTicket member = (GGroupMember)extra;
                GUser user = member.getUser();
                // A member with no user skips all map cleanup, but the unlock below still runs.
                if (null != user)
                {
                    // Cleanup goes through group.mapLayer, so it acts on whatever layer the
                    // group holds as its members layer.
                    group.mapLayer.removeUserFromMap(user);
                    group.mapLayer.unsubscribeFromUserEvents(user);
                    GTicket ticket = member.getTicket();
                    if (null != ticket)
                    {
                        group.mapLayer.removeTicketFromMap(ticket);
                        group.mapLayer.unsubscribeFromTicketEvents(ticket);
                        group.mapLayer.userTickets.remove(member.getUser());
                    }
                    // Clears the selection so the layer does not keep a removed user active.
                    if (user == group.mapLayer.getActiveUser())
                    {
                        group.mapLayer.setActiveUser(null);
                    }
                    if (null != group.mapLayer.getLayerListener())
                    {
                        group.mapLayer.getLayerListener().activeRegionChanged();
                    }
                }
                // locked is this layer's flag, and unlockItem acts on this layer rather than on
                // group.mapLayer.
                if (locked)
                {
                    unlockItem(member.getUser());
                }
            }
            // Ticket-only removal: the member's user stays on the map.
            if ((0x400 & code) != 0)
            {
                // Member ticket removed, drop it from the map.
                GUserTicket member = (GGroupMember)extra;
                GTicket ticket = member.getTicket();
                if (null != ticket)
                {
                    group.mapLayer.removeTicketFromMap(ticket);
                    group.mapLayer.unsubscribeFromTicketEvents(ticket);
                    group.mapLayer.userTickets.remove(member.getUser());
                }
                if (locked)
                {
                    unlockItem(member.getTicket());
                }

                GMapLayerListener listener = layerListener;
                if (null != listener)
                {
                    listener.activeRegionChanged();
                }
            }
            // Unlike 0x10, this addition also notifies the listener afterwards.
            if ((0x200 & code) != 0)
            {
            	MapLayerApp.addMember(group, (GGroupMember)extra);

                // Let the listener know the active region changed.
                GMapLayerListener listener = layerListener;
                if (null != listener)
                {
                    listener.activeRegionChanged();
                }
            }
        }
    }

}
