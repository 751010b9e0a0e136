package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;

/**
 * Only mode 1 adds handling; every other mode gets base class behaviour alone.
 */
public final class MapLayerTicketHistory extends MapLayerCommon
{
    public final int mode;
    
    public MapLayerTicketHistory(GBriroto parent, GMapProvider host, int instance)
    {
        super(parent, host);
        this.mode = instance;
    }

    @Override public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
       	// The base class runs first in every mode.
       	super.eventsOccurred(briroto, type, code, extra);
    	switch (mode)
        {
        	case 1:
	            // Each bit is tested on its own, so one event carrying several changes runs each
	            // matching block in order.
	            if (type == 1)
	            {
	                if ((code & 0x800) != 0)
	                {
	                    // Add user to map layer, then cycle through all tickets for this user and add as many as possible.
	                    GUser added = (GUser)extra;
	                    addUserToMap(added);
	
	                    // Subscribe to events for newly added user.
	                    subscribeToUserEvents(added);
	
	                    // Cycle through all tickets, check active flag, and add if currently active as well as respective
	                    // ticket events.
	                    if (added.isSelf())
	                    {
	                        // Self is shown with every active ticket in history. Other users get
	                        // the single ticket chosen by getCorrectTicketForUser.
	                        GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
	                        int len3 = tickets.length();
	                        for (int j = 0; j < len3; j++)
	                        {
	                            GTicket ticket = tickets.at(j);
	                            if (null != ticket)
	                            {
	                                // Only active tickets are added, but removal below drops every
	                                // history ticket regardless of state, so no marker is left
	                                // behind.
	                                if (ticket.isActive())
	                                {
	                                    addTicketToMap(ticket);
	                                    subscribeToTicketEvents(ticket);
	                                }
	                            }
	                        }
	                    }
	                    else
	                    {
	                        // Pull ticket from user and add it to map, sub to events, etc.
	                        GTicket ticket = getCorrectTicketForUser(added);
	                        if (null != ticket)
	                        {
	                            addTicketToMap(ticket);
	                            subscribeToTicketEvents(ticket);
	                        }
	                    }
	
	                    // Set user to non active state.
	                    setUserStateNonActive(added);
	
	                    // Let the caller know the active region changed.
	                    GMapLayerListener listener = layerListener;
	                    if (null != listener)
	                    {
	                        listener.activeRegionChanged();
	                    }
	                }
	                if ((code & 0x1000) != 0)
	                {
	                    GUser removed = (GUser)extra;
	
	                    // Remove user from map layer.
	                    removeUserFromMap(removed);
	
	                    // Unsubscribe from events for newly removed user.
	                    unsubscribeFromUserEvents(removed);
	
	                    // Cycle through all tickets and remove them along with their ticket events.
	                    if (removed.isSelf())
	                    {
	                        GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
	                        int len3 = tickets.length();
	                        for (int j = 0; j < len3; j++)
	                        {
	                            GTicket ticket = tickets.at(j);
	                            if (null != ticket)
	                            {
	                                // Remove ticket from map, along with any subscriptions.
	                                removeTicketFromMap(ticket);
	                                unsubscribeFromTicketEvents(ticket);
	                            }
	                        }
	                    }
	                    else
	                    {
	                        // Pull ticket from user and remove it from map, unsub from events, etc.
	                        GTicket ticket = getCorrectTicketForUser(removed);
	                        if (null != ticket)
	                        {
	                            removeTicketFromMap(ticket);
	                            unsubscribeFromTicketEvents(ticket);
	                        }
	                    }
	
	                    // If active user is being removed, clear active user.
	                    if (removed == activeUser)
	                    {
	                        setActiveUser(null);
	                    }
	
	                    // Let the caller know the active region changed.
	                    GMapLayerListener listener = layerListener;
	                    if (null != listener)
	                    {
	                        listener.activeRegionChanged();
	                    }
	
	                    // If item is locked we need to unlock now.
	                    if (locked)
	                    {
	                        unlockItem(removed);
	                    }
	                }
	                // This only notifies the listener; no markers change here.
	                if ((code & 0x2000) != 0)
	                {
	                    GMapLayerListener listener = layerListener;
	                    if (null != listener)
	                    {
	                        listener.activeRegionChanged();
	                    }
	                }
	                if ((code & 0x100) != 0)
	                {
	                    // Self changed, update user on map if present.
	                    GUser self = briroto.getUserManager().getSelf();
	                    updateUserLocation(self);
	
	                    // Allow to listeners if desired as well.
	                    if (_isFollowingSelfUser)
	                    {
	                        GMapLayerListener listener = layerListener;
	                        if (null != listener)
	                        {
	                            listener.activeRegionChanged();
	                        }
	                    }
	                }
	                // Here extra is a GTicket. A null ticket skips the map update, but the state
	                // reset below still runs.
	                if ((code & 0x8000) != 0)
	                {
	                    GTicket ticket = (GTicket)extra;
	                    if (null != ticket)
	                    {
	                        // Add new ticket to map and any subscriptions.
	                        addTicketToMap(ticket);
	                        subscribeToTicketEvents(ticket);
	                    }
	
	                    // If current active user is self user, reset active state to pick up on new ticket.  Otherwise reset
	                    // state for self user as non active.
	                    GUser user = activeUser;
	                    // Only when self is the active user is its active state re-applied to pick
	                    // up the new ticket. Otherwise self is set non active.
	                    if (null != user && user.isSelf())
	                    {
	                        setUserStateActive(activeUser);
	                    }
	                    else
	                    {
	                        GUser self = briroto.getUserManager().getSelf();
	                        setUserStateNonActive(self);
	                    }
	                }
	                if ((code & 0x10000) != 0)
	                {
	                    GTicket ticket = (GTicket)extra;
	                    if (null != ticket)
	                    {
	                        // Remove ticket from map and any subscriptions.
	                        removeTicketFromMap(ticket);
	                        unsubscribeFromTicketEvents(ticket);
	                    }
	
	                    // If item is locked we need to unlock now.
	                    if (locked)
	                    {
	                        // Unlock here keys on the ticket object, while user removal above keys
	                        // on the user.
	                        unlockItem(ticket);
	                    }
	                }
	            }
	            break;
        	}
    }
}
