/*
 * Handles layer events in one of two ways, chosen by mode and applied to the wrapped layer. Mode 0
 * treats layer as a MapLayerCard: the base handler runs first, then self and user changes, card
 * member additions and removals (type 22) and member tickets (type 24) are handled. Any other mode
 * treats layer as a MapLayerConversation: it handles user changes, self moves, ticket removal and
 * active ticket changes, and calls the base handler only when none of those took the event.
 * getUserNickname uses the conversation's name provider only when mode is 1.
 */
package com.briroto.android.map;

import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;

public final class MapLayerVariant extends MapLayerCommon
{
    /**
     * 0 selects card handling in eventsOccurred and any other value selects conversation handling;
     * getUserNickname treats only 1 specially.
     */
    public final int mode;
    /**
     * Cast on every event to the type matching mode; a layer of the wrong type makes the cast
     * throw ClassCastException.
     */
    public GMapLayer layer;
    
    public MapLayerVariant(GBriroto parent, GMapProvider host, int instance)
    {
        super(parent, host);
        this.mode = instance;
    }

    @Override public final void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        // Set only by the conversation branch to mark the event as handled; mode 0 ignores it
        // because the base handler always runs there.
        boolean result = false;
        
        switch (mode)
        {
            case 0:
                // The cast happens before any type check, so it runs for every mode 0 event.
                MapLayerCard card = (MapLayerCard)layer;
                super.eventsOccurred(briroto, type, code, extra);
                if (1 == type)
                {
                    // Because of the else-if, code 0x2100 runs only the self update, not the
                    // member scan.
                    if ((0x100 & code) != 0)
                    {
                        // Self changed, update user on map.
                        updateUserLocation(briroto.getUserManager().getSelf());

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
                    else if ((0x2000 & code) != 0)
                    {
                        // Check if any changed user is a member of this card.
                        GArray<GUser> users = briroto.getUserManager().getUsers();
                        // The loop does not stop at the first match, so it always visits every
                        // user.
                        int len = users.length();
                        boolean membersChanged = false;
                        for (int i = 0; i < len; i++)
                        {
                            GCardMember member = card.findMember(users.at(i));
                            // A user counts only if the card finds a member for it and that member
                            // is also in card.members.
                            if ((null != member) && card.members.contains(member))
                            {
                                membersChanged = true;
                            }
                        }

                        // If some members changed let the listener know.
                        if (membersChanged)
                        {
                            GMapLayerListener listener = layerListener;
                            if (null != listener)
                            {
                                listener.activeRegionChanged();
                            }
                        }
                    }
                }
                else if (22 == type)
                {
                    if ((code & 0x20) != 0)
                    {
                        // Member added, track it and subscribe to its events.
                        GCardMember member = (GCardMember)extra;
                        // Adding the member to card.members first means later 0x2000 scans will
                        // count it.
                        card.members.addElement(member);
                        GUser user = card.getMemberUser(member);
                        if (null != user)
                        {
                            // Subscriptions go through card.layer rather than through this layer.
                            card.layer.subscribeToUserEvents(user);
                        }
                        card.layer.subscribeToCardMemberEvents(member);
                        // Each of states 1, 2, 4 and 5 is set to the value its getter currently
                        // returns for this member.
                        card.setMemberStateDrawable(member, 1, card.getMemberStateDrawable(member, 1));
                        card.setMemberStateDrawable(member, 2, card.getMemberStateDrawable(member, 2));
                        card.setMemberStateDrawable(member, 4, card.getMemberStateDrawable(member, 4));
                        card.setMemberStateDrawable(member, 5, card.getMemberStateDrawable(member, 5));
                    }
                    else if ((code & 0x40) != 0)
                    {
                        // Member removed, drop it from the map and unsubscribe.
                        GCardMember member = (GCardMember)extra;
                        // Removal mirrors addition but also takes the user off the map; the
                        // member's ticket is not removed here.
                        card.members.removeElement(member);
                        GUser user = card.getMemberUser(member);
                        if (null != user)
                        {
                            card.layer.unsubscribeFromUserEvents(user);
                            card.layer.removeUserFromMap(user);
                        }
                        card.layer.unsubscribeFromCardMemberEvents(member);
                    }
                }
                else if (24 == type)
                {
                    // Bits 1 and 4 are tested independently, so code 5 runs both branches; bit 1
                    // acts only for the self member, while bit 4 acts for any member.
                    if ((code & 1) != 0)
                    {
                        // Add the ticket of the self member.
                        GCardMember member = (GCardMember)extra;
                        if ((null != member) && member.isSelf())
                        {
                            GTicket ticket = MapLayerCard.getMemberTicket(member);
                            if (null != ticket)
                            {
                                card.layer.addTicketToMap(ticket);
                                card.layer.subscribeToTicketEvents(ticket);
                            }
                        }
                    }
                    if ((code & 4) != 0)
                    {
                        GCardMember member = (GCardMember)extra;
                        if (null != member)
                        {
                            GTicket ticket = MapLayerCard.getMemberTicket(member);
                            if (null != ticket)
                            {
                                card.layer.addTicketToMap(ticket);
                                card.layer.subscribeToTicketEvents(ticket);
                                // The map's tickets are refreshed only in the bit 4 path.
                                card.updateTicketsOnMap();
                            }
                        }
                    }
                }
                else if ((4 == type) && ((code & 0x80) != 0))
                {
                    // Type 4 with bit 0x80 only forwards a region change.
                    GMapLayerListener listener = layerListener;
                    if (null != listener)
                    {
                        listener.activeRegionChanged();
                    }
                }
                break;
            default:
            	// No base call happens first here; the base handler runs at the end only if result
            	// stays false.
            	MapLayerConversation conv = (MapLayerConversation)layer;
                if (1 == type)
                {
                    if ((0x2000 & code) != 0)
                    {
                        // Check if any of our active users changed.
                        GArray<GUser> users = briroto.getUserManager().getUsers();
                        int len = users.length();
                        boolean usersChanged = false;
                        for (int i = 0; i < len; i++)
                        {
                            GUser user = users.at(i);
                            // activeTickets is keyed by user, so any user with an entry marks the
                            // conversation as changed.
                            if (conv.activeTickets.containsKey(user))
                            {
                                usersChanged = true;
                            }
                        }

                        // If some users changed let the listener know.
                        if (usersChanged)
                        {
                            GMapLayerListener listener = layerListener;
                            if (null != listener)
                            {
                                listener.activeRegionChanged();
                            }
                        }
                    }
                    else if ((0x100 & code) != 0)
                    {
                        // Self changed, update user on map if present.
                        if (conv.selfAdded)
                        {
                            // The self position is updated only after the conversation has added
                            // self, but the listener is still notified when following self.
                            updateUserLocation(briroto.getUserManager().getSelf());
                        }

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
                    else if ((0x10000 & code) != 0)
                    {
                        // Ticket removed, drop it from the conversation.
                        GTicket ticket = (GTicket)extra;
                        // result is set even when the ticket is not in the conversation, so every
                        // type 1 event with 0x10000 skips the base handler.
                        if (conv.tickets.contains(ticket))
                        {
                            conv.removeTicket(ticket);
                        }
                        result = true;
                    }
                }
                if (3 == type)
                {
                    // Removal takes precedence: code 0x42 is treated only as a removal.
                    if ((code & 0x40) != 0)
                    {
                        // Active was removed, update active ticket.
                        conv.updateActiveTicket((GUser)extra, null);
                        result = true;
                    }
                    else if ((code & 2) != 0)
                    {
                    	// The user's current active ticket is passed on, and it may be null.
                    	GUser user = (GUser)extra;
                        // Active was added, update active ticket.
                        conv.updateActiveTicket(user, user.getActive());
                        result = true;
                    }
                }

                // If we didn't handle something, allow base class to process the event.
                if (!result)
                {
                    // For example, type 4 events always reach here, while type 3 with bit 0x40
                    // does not.
                    super.eventsOccurred(briroto, type, code, extra);
                }
                break;
        }
    }

    @Override public String getUserNickname(GUser user)
    {
    	switch (mode)
        {
            case 1:
	    	    MapLayerConversation conv = (MapLayerConversation)layer;
		        GUserNameProvider userNameProvider = conv.userNameProvider;
		        // Falls back to the base nickname when the conversation has no name provider.
		        return (null != userNameProvider ? userNameProvider.getUserName(user) : super.getUserNickname(user));
    	    default:
                return super.getUserNickname(user);
        }
    }
}
