package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * A user and the tickets it holds. The list is kept sorted so that element 0 is the active ticket.
 * The user is reference counted and dispatches its own events through the sink.
 */
public class UserImpl implements GUserPrivate {
    ////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////
    public GBrirotoPrivate briroto;

    /**
     * User details.
     */
    public boolean self = false;
    public String userId = null;
    public String nickname = null;
    public boolean nicknameSynced = true;
    public GImagePrivate avatar = new CachedImage();
    public GImagePrivate logo = new CachedImage();
    public String primaryColor = null;
    public String secondaryColor = null;

    /**
     * Contained tickets.
     */
    public GVector<GTicket> tickets = new GVector<GTicket>();

    /**
     * Most recent location for the user.
     */
    public GLocation location = null;

    /**
     * Sort mechanism to determine order of contained tickets.
     */
    public Comparator<GTicket> ticketComparator = new SortComparator(4);

    /**
     * Active ticket.
     */
    public GTicketPrivate activeTicket = null;

    /**
     * Active standalone ticket.
     */
    public GTicketPrivate activeStandaloneTicket = null;

    /**
     * Our currently active reference count.
     */
    public int referenceCount = 0;

    /**
     * Sink used for dispatching events back out.
     */
    public CommonSink sink = new CommonSink(Helpers.staticString("User"));



    ////////////////////////////////////////////////////////////////////////
    // GEventSinkListener Interface
    ////////////////////////////////////////////////////////////////////////
    @Override
    public boolean addListener(GEventListener listener) {
        return sink.addListener(listener);
    }



    ////////////////////////////////////////////////////////////////////////
    // Non-Private Methods
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void addTicket(GTicketPrivate ticket) {
        // Add the ticket to our list
        tickets.addElement(ticket);

        // Remember which briroto is managing the ticket
        ticket.setBriroto(briroto, Helpers.wrapThis(this));

        // If we have a parent briroto, we need to add to our master list of invites
        if (null != briroto) {
            ((GUserManagerPrivate)briroto.getUserManager()).addTicketToInviteIndex(Helpers.wrapThis(this), ticket);
        }

        // Notify listeners about the invite
        eventsOccurred(briroto, 3, 4, ticket);

        // And then address tickets
        refreshTickets();
    }



    /**
     * Updates the locally cached list of contained tickets.
     */
    public final void refreshTickets() {
        // Sorting and active-ticket tracking happen only while attached to a briroto; setBriroto
        // calls this again once attached.
        if (briroto == null) {
            return;
        }

        // Remember the prior active ticket
        GTicket prior = activeTicket;
        // Sort first so element 0 is the active ticket; the comparator alone decides which ticket
        // wins.
        tickets.sort(ticketComparator);

        // If we have no tickets, then we have no active
        GTicketPrivate active = null;
        int ticketCount = tickets.size();
        if (ticketCount > 0) {
            // This becomes the active ticket (depending on how the ticketComparator works)
            active = (GTicketPrivate)tickets.elementAt(0);
        }

        // Did the active change?
        if (active != prior) {
            // Broadcast event when the prior active ticket is replaced
            if (null != prior) {
                // Code 64 fires only when an existing active ticket is replaced, not when the
                // first one appears.
                eventsOccurred(briroto, 3, 64, Helpers.wrapThis(this));
            }
        }
        // Updated before orderChanged below, so anything reading getActive during that call sees
        // the new ticket.
        activeTicket = active;

        // And find the active standalone ticket
        activeStandaloneTicket = null;
        int ticketsSize = tickets.size();
        // The first standalone ticket in sorted order wins; it stays null when no ticket is
        // standalone.
        for (int i = 0; i < ticketsSize; i++) {
            active = (GTicketPrivate)tickets.elementAt(i);
            if (active.isStandalone()) {
                // This is our active standalone ticket
                activeStandaloneTicket = active;

                // Exit loop now
                break;
            }
        }

        // Notify our owner that our order has changed
        GUserManagerPrivate userManager = (GUserManagerPrivate)briroto.getUserManager();
        userManager.orderChanged();

        // If we have an an active ticket change, track redirect history
        GTicket currentActive = activeTicket;
        // Compared against the ticket saved before sorting, so re-sorting with an unchanged winner
        // does nothing below.
        if (currentActive != prior) {
            // Only do this if we are dealing with a verified change
            if ((null != prior) && (null != currentActive)) {
                // Update track for active ticket
                GTrackPrivate currentTrack = (GTrackPrivate)currentActive.getTrack();
                GTrackPrivate priorTrack = (GTrackPrivate)prior.getTrack();
                long time = briroto.getTime();
                long trackTrimLength = briroto.getConfig().getTrackTrimLength();
                // Merge before trim, so the combined track is cut back to the configured trim
                // length measured from now.
                currentTrack.merge(priorTrack, time);
                currentTrack.trim(time, false, trackTrimLength);

                // Unset the listeners from our prior ticket
                if (1 == userManager.getUserTrackingMode()) {
                    CommonSink.removeAllListeners(prior);
                }
            }

            // Let folks know that our active ticket has changed
            eventsOccurred(briroto, 3, 2, Helpers.wrapThis(this));

            // Some aspect of tracking has changed, let folks know about it and possibly post
            briroto.eventsOccurred(briroto, 1, 8192, null);
            // Read again rather than reusing currentActive, so a change made while the events
            // above were dispatched is respected.
            GTicket latestActive = activeTicket;
            if ((null != latestActive) && (!latestActive.isCompleted())) {
                // A post is requested only for an incomplete active ticket, with the user manager
                // started and posting allowed.
                if (userManager.isStarted() && briroto.okToPost()) {
                    briroto.getServerPost().doPost(5000);
                }
            }
        }
    }



    ////////////////////////////////////////////////////////////////////////
    // GUser Interface
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void associateContext(long id, Object context) {
        sink.associateContext(id, context);
    }


    @Override
    public void clearContext(long id) {
        sink.clearContext(id);
    }


    @Override
    public void decode(GPrimitive data) {
        // Tickets decoded through this overload get a null briroto.
        decode(data, null);
    }


    @Override
    public void decode(GPrimitive data, GBriroto briroto) {
        // Extract special user fields
        String string = data.getString(Helpers.staticString("ow"));
        // An empty or missing owner keeps the current id, but nickname, its sync flag and the
        // avatar fields are overwritten unconditionally.
        if (!Helpers.isEmpty(string)) {
            setId(string);
        }
        nickname = data.getString(Helpers.staticString("nn"));
        nicknameSynced = data.getBool(Helpers.staticString("nns"));
        avatar.setUrl(data.getString(Helpers.staticString("au")));
        avatar.setHashCode(data.getString(Helpers.staticString("ausha")));
        // Extract location
        GPrimitive el = data.get(Helpers.staticString("loc"));
        // Location is replaced only when the data carries one.
        if (null != el) {
            // Store this as our current location
            Location locationItem = new Location();
            locationItem.decode(el);
            location = locationItem;
        }
        // Extract tickets
        el = data.get(Helpers.staticString("tickets"));
        if (null != el) {
            int ticketsSize = el.size();
            for (int i = 0; i < ticketsSize; i++) {
                GPrimitive child = el.get(i);
                // Decoded tickets are appended through addTicket without checking for existing
                // ones. Each addition fires events and re-sorts, so decoding the same data twice
                // adds the tickets twice.
                GTicketPrivate ticket = new TicketImpl(true);
                ticket.decode(child, briroto);
                addTicket(ticket);
            }
        }

        // If a location was provided with this event and known ticket tracks are empty, add it manually to the main track
        if (null != location && this.tickets.size() > 0) {
            GTrackPrivate mainTrack = (GTrackPrivate)this.tickets.elementAt(0).getTrack();
            if (0 == mainTrack.length()) {
                mainTrack.addCore(location);
            }
        }
    }


    @Override
    public void deriveContext(GEventSink derived) {
        sink.deriveContext(derived);
    }


    @Override
    public void encode(GPrimitive data, int detail) {
        // Export special user fields
        if (!Helpers.isEmpty(userId)) {
            data.put(Helpers.staticString("ow"), userId);
        }
        if (!Helpers.isEmpty(nickname)) {
            data.put(Helpers.staticString("nn"), nickname);
        }
        data.put(Helpers.staticString("nns"), nicknameSynced);
        String url = avatar.getUrl();
        if (!Helpers.isEmpty(url)) {
            data.put(Helpers.staticString("au"), url);
            String hash = avatar.getHashCode();
            // A hash is only written alongside a URL, since on its own it describes nothing.
            if (!Helpers.isEmpty(hash)) {
                data.put(Helpers.staticString("ausha"), hash);
            }
        }

        // Export location
        if (null != location) {
            Primitive lp = new Primitive(2);
            ((GLocationPrivate)location).encode(lp, detail);
            data.put(Helpers.staticString("loc"), lp);
        }

        // Export tickets
        if (0 != (detail & 1)) {
            int ticketCount = tickets.size();
            GPrimitive ticketList = new Primitive(1);
            for (int i = 0; i < ticketCount; i++) {
                GTicketPrivate ticket = (GTicketPrivate)tickets.elementAt(i);
                // Only export standalone tickets
                if (ticket.isStandalone()) {
                    Primitive ticketData = new Primitive(2);
                    ticket.encode(ticketData, detail);
                    ticketList.put(ticketData);
                }
            }
            data.put(Helpers.staticString("tickets"), ticketList);
        }
    }


    @Override
    public void eventsOccurred(GBriroto from, int type, int code, Object extra) {
        sink.eventsOccurred(Helpers.wrapThis(this), from, type, code, extra);
    }


    @Override
    public GTicket findTicketByInviteCode(String code) {
        // Initialize result
        GTicket result = null;

        // Make sure we have something to search for
        String inviteCode = TicketCode.cleanupInviteCode(code);
        // A code that cleans up to null matches nothing. Stored ticket codes are compared as-is,
        // and the first match in sorted order is returned.
        if (null != inviteCode) {
            // Loop through tickets to find our invite
            int ticketsSize = tickets.size();
            for (int i = 0; i < ticketsSize; i++) {
                GTicket ticket = tickets.elementAt(i);
                String icode = ticket.getCode();
                if ((!Helpers.isEmpty(icode)) && (inviteCode.equals(icode))) {
                    // Found our invite, we're done
                    result = ticket;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public GTicket getActive() {
        return activeTicket;
    }


    @Override
    public GTicket getActiveStandalone() {
        return activeStandaloneTicket;
    }


    @Override
    public GImage getAvatar() {
        return avatar;
    }


    @Override
    public Object getContext(long id) {
        return sink.getContext(id);
    }


    @Override
    public Enumeration<Long> getContextKeys() {
        return sink.getContextKeys();
    }


    @Override
    public GBrirotoPrivate getBriroto() {
        return briroto;
    }


    @Override
    public String getId() {
        return userId;
    }


    @Override
    public GArray<GEventListener> getListeners() {
        return sink.getListeners();
    }


    @Override
    public GLocation getLocation() {
        return location;
    }


    @Override
    public GImage getLogo() {
        return logo;
    }


    @Override
    public String getNickname() {
        return nickname;
    }


    @Override
    public String getPrimaryColor() {
        return primaryColor;
    }


    @Override
    public String getSecondaryColor() {
        return secondaryColor;
    }


    @Override
    public GArray<GTicket> getTickets() {
        return tickets;
    }


    @Override
    public boolean hasContext(long id) {
        return sink.hasContext(id);
    }


    @Override
    public void inviteCreated(GTicket ticket, GInvite invite) {
    }


    @Override
    public void inviteRemoved(GTicket ticket, GInvite invite) {
    }


    @Override
    public boolean isAvatarSynced() {
        // Users other than self, and detached users, always count as synced.
        return (!self || (null == briroto) || briroto.getAvatarUploader().isAvatarSynced());
    }


    @Override
    public boolean isNicknameSynced() {
        return nicknameSynced;
    }


    @Override
    public boolean isSelf() {
        return self;
    }


    @Override
    public boolean isUploadingAvatar() {
        // Only an attached self user can be uploading.
        return (self && (null != briroto) && briroto.getAvatarUploader().isUploadingAvatar());
    }


    @Override
    public void merge(GUserPrivate user, GBrirotoPrivate briroto) {
        // Only a nickname change sets a bit here. Avatar and location updates never raise the user
        // event below.
        int changes = 0;

        // Update our nickname with new data
        String temp = user.getNickname();
        if (!Helpers.isEmpty(temp)) {
            // Save data
            nickname = temp;
            nicknameSynced = user.isNicknameSynced();
            changes |= 1;
        }

        // Update our avatar with new data
        GImagePrivate image = (GImagePrivate)user.getAvatar();
        String url = image.getUrl();
        if (!Helpers.isEmpty(url)) {
            // Only update the avatar if we've got a new URL available
            String curUrl = avatar.getUrl();
            // The avatar is touched only when the URL differs. It reuses the existing image
            // object, resets its state and fires on the avatar itself.
            if (Helpers.isEmpty(curUrl) || !curUrl.equals(url)) {
                // Save data using existing image
                avatar.setUrl(url);
                avatar.setHashCode(image.getHashCode());
                avatar.setState(0);
                avatar.eventsOccurred(briroto, 7, 1, avatar);
            }
        }

        // Update our current location
        GLocation userLocation = user.getLocation();
        if (null != userLocation) {
            // Save data
            location = userLocation;
        }

        // If changes were found, let listeners know, and cause a post to ensure database updated
        if (0 != changes) {
            // Uses this user's own briroto, not the parameter; a detached user fires nothing and
            // remembers nothing.
            if (null != this.briroto) {
                eventsOccurred(this.briroto, 3, changes, Helpers.wrapThis(this));
                this.briroto.getServerPost().rememberEvents(8192);
            }
        }
    }



    @Override
    public void orderChanged() {
        refreshTickets();
    }


    @Override
    public boolean removeListener(GEventListener listener) {
        return sink.removeListener(listener);
    }


    @Override
    public void addReference() {
        ++referenceCount;
    }


    @Override
    public void removeReference() {
        // Removal happens only on the step to exactly zero. Further calls take the count negative
        // without another removal.
        if (0 == --referenceCount) {
            if (null != briroto) {
                ((GUserManagerPrivate)briroto.getUserManager()).removeUser(Helpers.wrapThis(this));
            }
        }
    }


    @Override
    public void removeTicket(GTicketPrivate ticket) {
        // Ticket no longer managed, disconnect from briroto and remove from user and map
        ticket.setBriroto(null, null);

        // Update tickets, if ticket was active, browse for new
        tickets.removeElement(ticket);

        // If we have a parent briroto, we need to remove from our master list of invites
        if (null != briroto) {
            ((GUserManagerPrivate)briroto.getUserManager()).removeTicketFromInviteIndex(ticket);
        }

        // Broadcast a message that the invite was removed
        eventsOccurred(briroto, 3, 8, ticket);

        // If this ticket was active, find the new active
        if ((ticket == activeTicket) || (ticket == activeStandaloneTicket)) {
            // Only the loss of an active or active standalone ticket can change either field.
            // Removing any other ticket leaves both as they are.
            refreshTickets();
        }
    }


    @Override
    public boolean setAvatar(GDrawable drawable) {
        // Validate intent to set our avatar
        if (!self || (null == briroto) || !briroto.getHistoryManager().isSynced()) {
            return false;
        }

        // Validate drawable is available
        if (null == drawable) {
            return false;
        }

        // Without consent, fail this operation
        if (!briroto.getConsentManager().hasConsent()) {
            return false;
        }

        // Scale image down to reasonable size
        GDrawablePrivate drawablePriv = (GDrawablePrivate)drawable;
        // Scaled to fit 320 by 320, with a compression setting of 80, before upload.
        drawablePriv.setScale(true, 3, 320, 320);
        drawablePriv.setCompression(1, 80);

        // And attempt to upload the avatar.
        return briroto.getAvatarUploader().uploadAvatar(drawablePriv);
    }


    @Override
    public void setBriroto(GBrirotoPrivate briroto) {
        // Update internal pointer to briroto
        if (null == briroto) {
            // Dropped user, clean up all the things
            avatar.unload();
            activeTicket = null;
            activeStandaloneTicket = null;
            // Always takes element 0, because each removeTicket shrinks the list.
            while (tickets.size() > 0) {
                removeTicket((GTicketPrivate)tickets.elementAt(0));
            }
        } else {
            // Adding user, configure all tickets
            GUserPrivate user = Helpers.wrapThis(this);
            int size = tickets.length();
            for (int i = 0; i < size; i++) {
                GTicketPrivate ticket = (GTicketPrivate)tickets.elementAt(i);
                ticket.setBriroto(briroto, user);
            }
        }
        // Assigned after the removal loop, so removed tickets still leave the old user manager's
        // invite index.
        this.briroto = briroto;

        // And figure out which ticket should be active
        if (null != briroto) {
            refreshTickets();
        }
    }


    @Override
    public void setId(String id) {
        userId = id;
    }


    @Override
    public void setLocation(GLocation location) {
        this.location = location;
    }


    @Override
    public boolean setNickname(String nickname) {
        // Validate intent to set our nickname
        if (!self || (null == briroto) || !briroto.getHistoryManager().isSynced()) {
            return false;
        }

        // Validate name is set and doesn't match existing
        if (Helpers.isEmpty(nickname) || Helpers.safeEquals(this.nickname, nickname)) {
            return false;
        }

        // Without consent, fail this operation
        if (!briroto.getConsentManager().hasConsent()) {
            return false;
        }

        // Update the nickname to its new value (constrained to allowable length)
        String prior = getNickname();
        int maxLength = briroto.getConfig().getMaximumNicknameLength();
        setNicknameCore(Helpers.substrlen(nickname, 0, maxLength));
        GUserPrivate user = Helpers.wrapThis(this);
        eventsOccurred(briroto, 3, 1, user);

        // Consider this nickname not synched with server
        nicknameSynced = false;

        // Let the world know about the nickname change
        GUserManagerPrivate userManager = (GUserManagerPrivate)briroto.getUserManager();
        // Saved before modifyUser, which receives the prior nickname.
        userManager.save();
        userManager.modifyUser(user, prior, Helpers.staticString("set"));
        return true;
    }


    @Override
    public void setNicknameCore(String nickname) {
        this.nickname = nickname;
    }


    @Override
    public void setNicknameSynced(boolean synced) {
        this.nicknameSynced = synced;
    }


    @Override
    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }


    @Override
    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }


    @Override
    public void setSelf(boolean value) {
        self = value;
    }


    @Override
    public boolean stopWatching() {
        boolean result = false;

        // Ignore attempts to remove ourself, or users without active standalone tickets
        if (!self && (null != briroto) && (null != activeStandaloneTicket)) {
            // Ask our user manager to remove the user
            GUserManagerPrivate userManager = (GUserManagerPrivate)briroto.getUserManager();
            GUserPrivate user = Helpers.wrapThis(this);
            userManager.removeStandaloneUser(user);
            result = true;
        }

        // Return our final result
        return result;
    }
}
