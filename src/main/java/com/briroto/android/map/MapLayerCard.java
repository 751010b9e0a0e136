/*
 * Puts the members of one card (their users and tickets) on a map through a MapLayerVariant, and
 * decides what the map follows. start() builds and configures the layer, setCard() loads the
 * members once and subscribes to their events, and stop() takes them off the map and unsubscribes.
 * Map events and following-mode calls go to the layer, while this class works out which users,
 * tickets and destinations to lock on and which region to follow. filterTime and briroto.getTime()
 * set one expiry cutoff, used by both updateTicketsOnMap and isMemberExpired. Members are tied to
 * users through getMemberUser, which asks the user manager each time and is compared by reference.
 */
package com.briroto.android.map;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Most methods use layer or briroto, which stay null until start() succeeds, so calls before
 * start() or on a failed start would dereference null.
 */
public class MapLayerCard implements GMapLayerCard {
    /**
     * Filled in card order by setCard and emptied by stop; every member lookup and following
     * computation walks this list.
     */
    public final GVector<GCardMember> members;
    public GMapProvider mapProvider;
    public GAvatarProvider avatarProvider;
    public GMapLayerCardListener cardListener;
    /**
     * Makes a repeat start() return early, and makes stop() do its cleanup only once.
     */
    public boolean started;
    public GBriroto briroto;
    
    /**
     * Non-null after the first accepted setCard, which then blocks later cards until stop() sets
     * it back to null.
     */
    public GCard card;
    public MapLayerVariant layer;
    
    /**
     * Subtracted from the current time to get the expiry cutoff; a negative value turns filtering
     * off and leaves the cutoff at 0. The long default is 0, so the cutoff starts at the current
     * time.
     */
    public long filterTime;
    
    public MapLayerCard() {
        members = new GVector<GCardMember>();
        started = false;
    }
    
    @Override
    public void userMapMovement() {
        // A user gesture while the layer is locked on items is reported as a broken lock before
        // the layer handles the movement itself.
        if (layer.isLocked() && cardListener != null) {
            cardListener.cardLayerLockWasBroken(Helpers.<GMapLayerCard>wrapThis(this));
        }
        layer.userMapMovement();
    }
    
    @Override
    public void mapRegionWasChanged(boolean userInitiated) {
        layer.mapRegionWasChanged(userInitiated);
    }
    
    @Override
    public void locationWasTapped(GLatLng point) {
        // Not handled by the card layer.
    }
    
    @Override
    public void locationWasLongPressed(GLatLng point) {
        // Not handled by the card layer.
    }
    
    @Override
    public void annotationWasSelected(GMapAnnotation annotation) {
        // The annotation is mapped back to a user and then to a member; annotations whose user is
        // not on this card, or with other types, do nothing.
        GUser user = layer.getUserForAnnotation(annotation);
        GCardMember member = findMember(user);
        if (member != null) {
            // 2: user pin, 3: destination pin.
            if (2 == annotation.getAnnotationType()) {
                if (cardListener != null) {
                    cardListener.memberWasSelected(Helpers.<GMapLayerCard>wrapThis(this), member);
                }
            }
            else if (3 == annotation.getAnnotationType()) {
                if (cardListener != null) {
                    cardListener.memberDestinationWasSelected(Helpers.<GMapLayerCard>wrapThis(this), member);
                }
            }
        }
    }
    
    @Override
    public void setMemberStateDrawable(GCardMember user, int state, GDrawable image) {
        // A member that cannot be resolved to a user is skipped without error.
        GUser ourUser = getMemberUser(user);
        if (ourUser != null) {
            layer.setUserStateDrawable(ourUser, state, image);
        }
    }
    
    @Override
    public void setMemberDestinationDrawable(GCardMember user, int state, GDrawable image) {
        GUser ourUser = getMemberUser(user);
        if (ourUser != null) {
            layer.setUserDestinationDrawable(ourUser, state, image);
        }
    }
    
    /**
     * A null-safe unwrap of member, then card ticket, then ticket. It is static, so it needs no
     * started layer.
     */
    public static GTicket getMemberTicket(GCardMember member) {
        if (null == member) {
            return null;
        }
    
        GCardTicket cardTicket = member.getTicket();
        if (null == cardTicket) {
            return null;
        }
    
        return cardTicket.getTicket();
    }
    
    public final void updateTicketsOnMap() {
        long now = 0L;
        // Example: time 1000 and filterTime 300 give a cutoff of 700, so a ticket expiring at 699
        // is removed and one expiring at 700 stays, because the test is strict.
        if (0L <= filterTime) {
            now = briroto.getTime() - filterTime;
        }
        
        int memberCount = members.length();
        for (int i = 0; i < memberCount; ++i) {
            GCardMember member = members.at(i);
            
            GTicket ticket = getMemberTicket(member);
            if (null == ticket) {
                // Members without a ticket are skipped here, so their users are neither added nor
                // removed.
                continue;
            }
            
            GUser user = getMemberUser(member);
            if (ticket.getExpireTime() < now) {
                // For the self member, only the expired ticket is removed and the user stays on
                // the map.
                if (!member.isSelf()) {
                    layer.removeUserFromMap(user);
                }

                layer.removeTicketFromMap(ticket);
            }
            else {
                layer.addUserToMap(user);
                layer.addTicketToMap(ticket);
            }
        }
    }

    @Override
    public void filterExpiredTickets(long timeLimit) {
        // Stored as well as applied, because isMemberExpired reads filterTime again whenever
        // following locks or regions are built later.
        filterTime = timeLimit;
        updateTicketsOnMap();
    }


    @Override
    public int getFollowingMode() {
        return layer.getFollowingMode();
    }

    @Override
    public void setFollowingMode(int mode) {
        // Each mode rebuilds the whole lock set from the current members, leaving out expired
        // ones. Any other mode value skips the lock change but is still stored on the layer below.
        switch (mode) {
        case 1:
            // Follow nothing.
            layer.unlockItems();
            break;
        
        case 2:
            // Follow all members.
            {
                GVector<GLockableItem> items = new GVector<GLockableItem>();
                int memberCount = members.length();
                for (int i = 0; i < memberCount; ++i) {
                    GCardMember member = members.at(i);
                    
                    GUser user = getMemberUser(member);
                    if (user != null && !isMemberExpired(member)) {
                        items.addElement(new LockableItemUser(user));
                    }
                }
            
                layer.lockOnItems(items, false);
            }
            break;
        
        case 3:
            // Follow all members and their destinations.
            {
                GVector<GLockableItem> items = new GVector<GLockableItem>();
                int memberCount = members.length();
                for (int i = 0; i < memberCount; ++i) {
                    GCardMember member = members.at(i);
                    
                    GUser user = getMemberUser(member);
                    if (null != user && !isMemberExpired(member)) {
                        items.addElement(new LockableItemUser(user));

                        GTicket ticket = getMemberTicket(member);
                        if (null != ticket) {
                            // A ticket is locked only when its state is not 64 and it has a
                            // destination; otherwise only the user is followed.
                            if (64 != ticket.getState() && null != ticket.getDestination()) {
                                items.addElement(new LockableItemTicket(ticket));
                            }
                        }
                    }
                }
            
                layer.lockOnItems(items, false);
            }
            break;

        case 4:
            {
                // Follow the active member.
                GUser activeUser = layer.getActiveUser();
            
                GVector<GLockableItem> items = new GVector<GLockableItem>();
                if (activeUser != null) {
                    GCardMember activeMember = findMember(activeUser);
                    if (activeMember != null && !isMemberExpired(activeMember)) {
                        // Add the active user.
                        items.addElement(new LockableItemUser(activeUser));
                    }
                }
            
                layer.lockOnItems(items, false);
            }
            break;
            
        
        case 5:
            {
                // Follow the active member and its ticket.
                GUser activeUser = layer.getActiveUser();
            
                GVector<GLockableItem> items = new GVector<GLockableItem>();
                if (null != activeUser) {
                    GCardMember activeMember = findMember(activeUser);
                    if (null != activeMember && !isMemberExpired(activeMember)) {
                        // Add the active user.
                        items.addElement(new LockableItemUser(activeUser));

                        // Add the active ticket if any.
                        GTicket activeTicket = getMemberTicket(activeMember);
                        if (null != activeTicket) {
                            // Unlike mode 3, this does not check for a destination before locking
                            // on the ticket.
                            if (64 != activeTicket.getState()) {
                                items.addElement(new LockableItemTicket(activeTicket));
                            }
                        }
                    }
                }
            
                layer.lockOnItems(items, false);
            }
            break;
        }
        
        // The mode is stored before updateFollowingSelf, which reads it back from the layer.
        layer.setFollowingMode(mode);
        updateFollowingSelf();
    }
    
    @Override
    public GMapRegion getFollowRegion() {
        GMapRegion region = null;
        // Modes 1 and anything unknown give null; 4 and 5 use the active member, 2 and 3 use all
        // members, and the odd modes also include destinations.
        int mode = layer.getFollowingMode();
        if (mode == 1) {
            region = null;
        } else if (mode == 4) {
            region = getActiveUserRegion(false);
        } else if (mode == 5) {
            region = getActiveUserRegion(true);
        } else if (mode == 2) {
            region = getAllMembersRegion(false);
        } else if (mode == 3) {
            region = getAllMembersRegion(true);
        }

        if (region != null) {
            // Only a non-null region is passed to capToMinimumSpan with the layer's minimum span.
            region.capToMinimumSpan(layer.getMinimumSpan());
        }

        return region;
    }
    
    @Override
    public boolean getUserVisualAdjustmentEnabled() {
        return layer.getUserActiveStateAdjustStyle();
    }

    @Override
    public void setUserVisualAdjustmentEnabled(boolean adjust) {
        layer.setUserActiveStateAdjustStyle(adjust);
    }

    @Override
    public void setActiveMember(GCardMember member) {
        // A null or unresolvable member clears the active user without running
        // updateFollowingSelf; choosing the already active user does nothing.
        GUser user = getMemberUser(member);
        GUser activeUser = layer.getActiveUser();
        if (user == null) {
            layer.setActiveUser(null);
        } else if (user != activeUser) {
            if (user != null) {
                // A user from outside this card is not made active, but updateFollowingSelf still
                // runs; listeners hear of a region change only when the active user really
                // changes.
                if (members.contains(member)) {
                    layer.setActiveUser(user);
                    if (layer.getLayerListener() != null) {
                        layer.getLayerListener().activeRegionChanged();
                    }
                }
            } else {
                layer.setActiveUser(null);
            }
            updateFollowingSelf();
        }
    }
    
    @Override
    public void setMapLayerCardListener(GMapLayerCardListener listener) {
        cardListener = listener;
    }

    @Override
    public void setLayerListener(GMapLayerListener listener) {
        layer.setLayerListener(listener);
    }

    @Override
    public void setConfiguration(GPrimitive configuration) {
        layer.setConfiguration(configuration);
    }

    @Override
    public void setAvatarProvider(GAvatarProvider provider) {
        avatarProvider = provider;
    }
    
    @Override
    public void setCard(GCard card) {
        setCard(card, null);
    }

    @Override
    public void setCard(GCard card, GPrimitive style) {
        if (style != null) {
            layer.setDefaultStyle(style);
        }
        
        // Only the first non-null card after each start is accepted. Later calls are ignored, except that a given
        // style still becomes the layer's default. Requires start() to have created the layer.
        if (card == null || this.card != null) {
            return;
        }
        
        // The card is stored and subscribed before its members load, so the guard above rejects
        // any nested or later call.
        this.card = card;
        layer.subscribeToCardEvents(card);
        GArray<GCardMember> arr = card.getMembers();
        if (null != arr) {
            int length = arr.length();
            for (int i = 0; i < length; ++i) {
                GCardMember member = arr.at(i);
                members.addElement(member);
                
                // Each ticket, user and member is subscribed to here, which stop() later reverses
                // for every member left in the list.
                GTicket ticket = getMemberTicket(member);
                if (ticket != null) {
                    if (style != null) {
                        layer.addTicketToMap(ticket, style);
                    } else {
                        layer.addTicketToMap(ticket);
                    }
                    layer.subscribeToTicketEvents(ticket);
                }

                GUser user = getMemberUser(member);
                if (user != null) {
                    if (style != null) {
                        layer.addUserToMap(user, style);
                    } else {
                        layer.addUserToMap(user);
                    }
                    layer.subscribeToUserEvents(user);
                }
                
                layer.subscribeToCardMemberEvents(member);

                // States 1, 2, 4 and 5 are seeded from the avatar provider; with no provider set,
                // each gets a null drawable.
                setMemberStateDrawable(member, 1, getMemberStateDrawable(member, 1));
                setMemberStateDrawable(member, 2, getMemberStateDrawable(member, 2));
                setMemberStateDrawable(member, 4, getMemberStateDrawable(member, 4));
                setMemberStateDrawable(member, 5, getMemberStateDrawable(member, 5));
            }
            
            // Applies the current filterTime at once, so tickets just added that are already
            // expired come off again. This only runs when the card returned a member array.
            updateTicketsOnMap();
        }
        
        // Listeners are told the active region changed even when the card had no member array.
        if (layer.getLayerListener() != null) {
            layer.getLayerListener().activeRegionChanged();
        }
    }
    
    @Override
    public void start(GBriroto briroto, GMapProvider provider) {
        // Repeat calls and null arguments return silently and leave started false.
        if (started
                || briroto == null || provider == null) {
            return;
        }
        
        this.briroto = briroto;
        mapProvider = provider;
        layer = new MapLayerVariant(briroto, provider, 0);
        // The back-reference lets the layer reach this card, and the two lookups below send the
        // layer's per-user ticket and location queries to this card's members.
        layer.layer = this;
        layer.start();
        // Set on the layer directly, so no locks are built and updateFollowingSelf does not run
        // until setFollowingMode is called.
        layer.setFollowingMode(3);
        layer.setTicketLookup(new CardLayerTicketLookup(this));
        layer.setLocationLookup(new CardLayerLocationLookup(this));

        started = true;
    }
    
    @Override
    public void stop() {
        if (started) {
            // Remove all members from the map and unsubscribe from their events.
            int length = members.length();
            for (int i = 0; i < length; ++i) {
                GCardMember member = members.at(i);
                layer.unsubscribeFromCardMemberEvents(member);
                
                GUser ourUser = getMemberUser(member);
                if (ourUser != null) {
                    layer.removeUserFromMap(ourUser);
                    layer.unsubscribeFromUserEvents(ourUser);
                }
                
                GTicket ourTicket = getMemberTicket(member);
                if (ourTicket != null) {
                    layer.removeTicketFromMap(ourTicket);
                    layer.unsubscribeFromTicketEvents(ourTicket);
                }
                
                member.isSelf();
            }
            
            members.removeAllElements();
            
            if (null != card) {
                layer.unsubscribeFromCardEvents(card);
            }
            // Clearing card lets setCard accept a new card after a restart.
            card = null;
            
            // The layer is stopped but still referenced; start() replaces it with a new one.
            layer.stop();
            started = false;
        }
        
        // The listener and map provider are cleared even when the layer was never started.
        cardListener = null;
        mapProvider = null;
    }
    
    public final GDrawable getMemberStateDrawable(GCardMember user, int state) {
        // Gives null when no avatar provider has been set.
        return avatarProvider != null ? avatarProvider.getMemberStateDrawable(user, state) : null;
    }

    /**
     * Collects the active member's location and, if asked, its destination; an expired or
     * non-member active user adds nothing, and the list goes to followRegionForLatLngs as it is.
     */
    public final GMapRegion getActiveUserRegion(boolean includeDest) {
        GVector<GLatLng> latLngs = new GVector<GLatLng>();
        GUser user = layer.getActiveUser();
        if (user != null) {
            // Add the active user's location if any.
            GCardMember activeMember = findMember(user);
            if (activeMember != null && !isMemberExpired(activeMember)) {
                GLatLng latLng = getCorrectLocation(user);
                if (null != latLng && latLng.hasLocation()) {
                    latLngs.addElement(latLng);
                }
                
                // Add destination if any if we should.
                if (includeDest) {
                    GTicket ticket = getMemberTicket(activeMember);
                    if (null != ticket) {
                        if (64 != ticket.getState() && null != ticket.getDestination()) {
                            latLngs.addElement(ticket.getDestination());
                        }
                    }
                }
            }
        }
        
        return layer.followRegionForLatLngs(latLngs);
    }

    /**
     * Like getActiveUserRegion but over every member that is not expired; the destination test
     * matches setFollowingMode's mode 3.
     */
    public final GMapRegion getAllMembersRegion(boolean includeDest) {
        GVector<GLatLng> latLngs = new GVector<GLatLng>();
        int memberCount = members.length();
        for (int i = 0; i < memberCount; ++i) {
            GCardMember member = members.at(i);
            GUser user = getMemberUser(member);
            if (user != null && !isMemberExpired(member)) {
                GLatLng latLng = getCorrectLocation(user);
                if (latLng != null && latLng.hasLocation()) {
                    latLngs.addElement(latLng);
                }
                
                // Add destination if any if we should.
                if (includeDest) {
                    GTicket ticket = getMemberTicket(member);
                    if (null != ticket) {
                        if (64 != ticket.getState() && null != ticket.getDestination()) {
                            latLngs.addElement(ticket.getDestination());
                        }
                    }
                }
            }
        }
        
        return layer.followRegionForLatLngs(latLngs);
    }
    
    /**
     * Resolves a user for each member in turn and returns the first whose user is the same
     * reference; the cost grows with the member count and the user lookups.
     */
    public final GCardMember findMember(GUser user) {
        if (user != null) {
            int memberCount = members.length();
            for (int i = 0; i < memberCount; ++i) {
                GCardMember member = members.at(i);
                GUser memberUser = getMemberUser(member);
                if (user == memberUser) {
                    return member;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Resolves by user ID first and falls back to the card ticket's invite code. Returns null when
     * neither resolves. Requires briroto, which is set in start().
     */
    public final GUser getMemberUser(GCardMember member) {
        if (member != null) {
            String userId = member.getUserId();
            if (userId != null) {
                // A user ID the manager does not know still falls through to the invite-code
                // lookup instead of returning null.
                GUser user = briroto.getUserManager().findUserByUserId(userId);
                if (user != null) {
                    return user;
                }
            }
            GCardTicket cardTicket = member.getTicket();
            if (cardTicket != null) {
                String inviteCode = cardTicket.getInviteCode();
                if (inviteCode != null) {
                    GUser oUser = briroto.getUserManager().findUserByInviteCode(inviteCode);
                    if (oUser != null) {
                        return oUser;
                    }
                }
            }
        }
        return null;
    }
    
    public final boolean isMemberExpired(GCardMember member) {
        // The self member never counts as expired; the member must not be null, since isSelf is
        // called on it directly.
        if (!member.isSelf()) {
            GTicket ticket = getMemberTicket(member);
            if (ticket != null) {
                long now = 0L;
                if (0L <= filterTime) {
                     // Same cutoff as updateTicketsOnMap: time 1000 with filterTime 300 makes any
                     // ticket expiring before 700 expired.
                     now = briroto.getTime() - filterTime;
                }
            
                return (ticket.getExpireTime() < now);
            }

            // Members without a ticket count as expired.
            return true;
        } 
    
        return false;
    }
    
    public final void updateFollowingSelf() {
        // Recheck our dependent state.
        boolean followingSelfUser = false;
        GUser activeUser = layer.getActiveUser();
        // Example: mode 4 with the self user active gives true, and mode 4 with another user
        // active gives false.
        if (activeUser != null && activeUser.isSelf())
        {
            int mode = layer.getFollowingMode();
            followingSelfUser = (mode == 4 || mode == 5);
        }

        int mode = layer.getFollowingMode();
        // Modes 2 and 3 count as following self whoever is active.
        followingSelfUser = (mode == 2 || mode == 3) ? true : followingSelfUser;

        // Written straight into the layer's field, with no setter or notification.
        layer._isFollowingSelfUser = followingSelfUser;
    }
    
    public GLocation getCorrectLocation(GUser user) {
        // The self user uses its own location; others use the last point on their card ticket's
        // track. The user must not be null.
        if (user.isSelf()) {
            return user.getLocation();
        }
        
        GTicket ticket = getCorrectTicket(user);
        if (ticket != null) {
            GTrack track = ticket.getTrack();
            if (null != track) {
                GList<GLocation> locations = track.getLocations();
                if (null != locations && 0 < locations.length()) {
                    return locations.getLast();
                }
            }
        }

        // Null when the user is not a member, or has no ticket, no track or no track points.
        return null;
    }

    public GTicket getCorrectTicket(GUser user) {
        // Only tickets of this card's members are found; other users give null.
        GCardMember member = findMember(user);
        if (member != null) {
            return getMemberTicket(member);
        }
        return null;
    }
    
    /**
     * Adapter given to the layer in start(), sending its ticket queries to this card's members.
     */
    public class CardLayerTicketLookup implements GTicketLookup {
        public final MapLayerCard card;

        public CardLayerTicketLookup(MapLayerCard card) {
            this.card = card;
        }

        @Override
        public GTicket getCorrectTicketForUser(GUser user) {
            return card.getCorrectTicket(user);
        }
    }

    /**
     * Adapter given to the layer in start(), sending its location queries to getCorrectLocation.
     */
    public class CardLayerLocationLookup implements GLocationLookup {
        public final MapLayerCard card;

        public CardLayerLocationLookup(MapLayerCard card) {
            this.card = card;
        }
        
        @Override
        public GLocation getCorrectLocationForUser(GUser user) {
            return card.getCorrectLocation(user);
        }
    }
}
