/*
 * Keeps a group map layer in step with platform events: after MapLayerCommon's own handling, it
 * branches on the event type and on flag bits in events to add or remove member annotations,
 * tickets and list entries, and to move the self marker. Self state (selfOnMap, showSelf,
 * selfTicket) is read and written on the MapLayerApp in appLayer, and most annotation changes go
 * through that object's mapLayer, so both layers share one view of self. Membership changes end by
 * calling activeRegionChanged on the layer listener, which MapManager implements by refitting the
 * camera to the layers' follow regions.
 */
package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;

/**
 * appLayer, users and userLookup must be assigned before events arrive, because this constructor
 * does not set them and the type 1 and type 10 branches dereference them.
 */
public final class MapLayerGroupEvents extends MapLayerCommon
{
    //========================================================================
    // Public Methods
    //========================================================================

    @Override
    public final void eventsOccurred(GBriroto briroto, int type, int events, Object cookie)
    {
        // Both fields are copied to locals before the superclass handler runs, so everything below
        // uses the values held on entry even if that handler reassigns the fields.
        GVector users = this.users;
        final MapLayerApp managerApp = appLayer;
        super.eventsOccurred(briroto, type, events, cookie);

        // Within type 1 the flag checks are exclusive and ordered: when 0x2000 is set, 0x100 and
        // 0x40000 in the same call are ignored, and 0x100 likewise shadows 0x40000.
        if (1 == type)
        {
            if ((events & 0x2000) != 0)
            {
                final GMapLayerListener listener = layerListener;
                if (listener != null)
                {
                    listener.activeRegionChanged();
                }
            }
            else if ((events & 0x100) != 0)
            {
                //  Follow our own location while self is on the map.
                if (managerApp.selfOnMap)
                {
                    // Self's annotation moves only while selfOnMap is true, but the region notice
                    // below depends only on selfAffectsRegion, so self can change the region even
                    // when it is not drawn.
                    updateUserLocation(this.briroto.getUserManager().getSelf());
                }
                if (managerApp.selfAffectsRegion)
                {
                    final GMapLayerListener listener = layerListener;
                    if (listener != null)
                    {
                        listener.activeRegionChanged();
                    }
                }
            }
            else if ((events & 0x40000) != 0 && managerApp.selfOnMap)
            {
                //  Swap the self ticket shown on the map when it changes.
                GUser self = briroto.getUserManager().getSelf();
                // The ticket from getSelfCorrectTicket is compared by reference with the one
                // shown; on a change the old ticket is taken off the map, its events are
                // unsubscribed and self's userTickets entry is dropped before addUserTicket
                // registers the new one.
                GTicket selfCorrectTicket = managerApp.getSelfCorrectTicket(true);
                GTicket previousTicket = managerApp.selfTicket;
                if (previousTicket != selfCorrectTicket)
                {
                    if (previousTicket != null)
                    {
                        managerApp.mapLayer.removeTicketFromMap(previousTicket);
                        managerApp.mapLayer.unsubscribeFromTicketEvents(previousTicket);
                        managerApp.mapLayer.userTickets.remove(self);
                    }
                    if (selfCorrectTicket != null)
                    {
                        managerApp.addUserTicket(self, selfCorrectTicket);
                    }
                    // selfTicket is updated even when the new ticket is null, so a ticket that
                    // appears later counts as a change.
                    managerApp.selfTicket = selfCorrectTicket;
                }
            }
        }
        else if (3 == type)
        {
            if ((events & 8) != 0)
            {
                // For type 3 the cookie is the ticket itself; the cast throws ClassCastException
                // if another kind of object is passed.
                final GTicket ticket = (GTicket)cookie;
                removeTicketFromMap(ticket);
                unsubscribeFromTicketEvents(ticket);
            }
        }
        else if (10 == type)
        {
            // The type 10 flag checks are independent ifs, so one call carrying several bits runs
            // each matching block in the order 0x10, 0x20, 0x400, 0x200, each casting the cookie
            // to GGroupMember.
            if ((events & 0x10) != 0)
            {
                // check if this user is self
                final GGroupMember member = (GGroupMember)cookie;
                // Join handling is skipped entirely while the app layer has no group.
                if (managerApp.group != null)
                {
                    final GUser reference = member.getUser();
                    if (reference != null)
                    {
                        // When self joins while already shown as the plain self marker, that
                        // annotation is removed first; the member path below then sets selfOnMap
                        // back to true and adds, subscribes, styles and tickets self as a member.
                        if (reference.isSelf())
                        {
                            if ((managerApp.showSelf) && (managerApp.selfOnMap))
                            {
                                // Remove and ignore self.
                                managerApp.mapLayer.removeUserFromMap(managerApp.briroto.getUserManager().getSelf());
                                managerApp.selfOnMap = false;
                            }
                        }
                        // Add user to the list.
                        users.addElement(reference);

                        // For user group -> add user to map.
                        final GUser user = member.getUser();
                        if (user != null)
                        {
                            // If new member is self -> mark that self exists.
                            if (user.isSelf())
                            {
                                managerApp.selfOnMap = true;
                            }
                            managerApp.mapLayer.addUserToMap(user);
                            managerApp.mapLayer.subscribeToUserEvents(user);

                            //  Apply reasonable default user styles.
                            GPrimitive styles = CoreFactory.createPrimitive( 2 );
                            // Show travel mode for user icon.
                            styles.put( MapConstants.STYLE_USER_TRAVEL_MODE_VISIBLE_KEY(), true );
                            //  Apply base styles.
                            managerApp.setUserStyle(user, styles);
                            // Check if we want to change styles based on state.
                            MapLayerCommon layer = managerApp.mapLayer;
                            // With _userActiveStateAdjustsStyle set, a new member starts styled as
                            // non-active on top of the base styles just applied.
                            if (layer._userActiveStateAdjustsStyle)
                            {
                                layer.setUserStateNonActive(user);
                            }

                            // Notify using parent listener.
                            if (managerApp.mapLayer.getLayerListener() != null)
                            {
                                // Add new member affects our region. Notify that region may have changed.
                                managerApp.mapLayer.getLayerListener().activeRegionChanged();
                            }
                        }
                        // Create user tickets.
                        MapLayerApp.addMemberTickets(managerApp, member);
                        // Group changed, notify listener.
                        final GMapLayerListener listener = layerListener;
                        if (listener != null)
                        {
                            listener.activeRegionChanged();
                        }
                    }
                }
            }
            if ((events & 0x20) != 0)
            {
                // check if this user is self
                final GGroupMember member = (GGroupMember)cookie;
                if (managerApp.group != null)
                {
                    final GUser reference = member.getUser();
                    if (reference != null)
                    {
                        final GUser user = member.getUser();
                        if (user != null)
                        {
                            // If removed member is self -> mark that self is gone.
                            if (user.isSelf())
                            {
                                // Leaving self first clears selfOnMap; if showSelf is set it
                                // becomes true again below once self is re-added as the plain
                                // marker.
                                managerApp.selfOnMap = false;
                            }
                            managerApp.mapLayer.removeUserFromMap(user);
                            managerApp.mapLayer.unsubscribeFromUserEvents(user);
                            managerApp.removeMemberTickets(member);

                            //  Check if this is what was the active user.
                            if (user == managerApp.mapLayer.getActiveUser())
                                managerApp.mapLayer.setActiveUser(null);

                            // Notify using parent listener.
                            if (managerApp.mapLayer.getLayerListener() != null)
                            {
                                // Removing a member affects our region. Notify that region may have changed.
                                managerApp.mapLayer.getLayerListener().activeRegionChanged();
                            }
                        }
                        // Remove user from list.
                        users.removeElement(reference);
                        // Remove user from locked items list.
                        if (locked)
                        {
                            // Unlocking happens only while the layer is locked, and the user
                            // itself is passed to unlockItem.
                            unlockItem(reference);
                        }
                        // Put self back on the map if it should be shown.
                        if (reference.isSelf())
                        {
                            // Self comes back as a bare annotation: unlike a joining member it is
                            // not subscribed to user events, styled or given tickets here.
                            if (managerApp.showSelf)
                            {
                                // Re-add self.
                                managerApp.mapLayer.addUserToMap(managerApp.briroto.getUserManager().getSelf());
                                managerApp.selfOnMap = true;
                            }
                        }
                        // Group changed, notify listener.
                        final GMapLayerListener listener = layerListener;
                        if (listener != null)
                        {
                            listener.activeRegionChanged();
                        }
                    }
                }
            }
            if((events & 0x400)!= 0)
            {
                final GGroupMember member = (GGroupMember)cookie;
                // For 0x400 only the member's tickets are removed; the annotation and the users
                // entry stay, and appLayer.group is not checked.
                if (member.getUser() != null)
                {
                    // Remove the member's tickets.
                    managerApp.removeMemberTickets(member);
                    // Remove member locked items.
                    if (locked)
                    {
                        unlockItem(member.getTicket());
                    }
                    // Group changed, notify listener.
                    final GMapLayerListener listener = layerListener;
                    if (listener != null)
                    {
                        listener.activeRegionChanged();
                    }
                }
            }

            if((events & 0x200)!= 0)
            {
                final GGroupMember member = (GGroupMember)cookie;
                final GUser user = member.getUser();
                if (user != null)
                {
                    // Tickets are created only for a user already in users that has no userLookup
                    // entry yet; the listener is still notified for any member with a user, even
                    // when no tickets were added.
                    if ((users.contains(user) == true) && (userLookup.containsKey(user) == false))
                    {
                        MapLayerApp.addMemberTickets(managerApp, member);
                    }
                    // Update provided.  Group changed, notify listener if we have to.
                    final GMapLayerListener listener = layerListener;
                    if (listener != null)
                    {
                        listener.activeRegionChanged();
                    }
                }
            }
        }
    }

    //========================================================================
    // Members
    //========================================================================

    public GVector users;
    /**
     * Source of the shared self state and of the mapLayer used for most annotation and ticket
     * changes in eventsOccurred.
     */
    public MapLayerApp         appLayer;
    /**
     * In this class it is consulted only for an existing key before creating member tickets on a
     * 0x200 event.
     */
    public GHashtable          userLookup;

    //========================================================================
    // Constructor
    //========================================================================

    public MapLayerGroupEvents(GBriroto briroto, GMapProvider mapProvider)
    {
        //  base constructor called
        super( briroto, mapProvider);
    }
}
