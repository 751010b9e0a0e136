package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Keeps every known user, the standalone subset, per-user tracking counts, and lookup indexes by
 * user id and invite code. start() adds self first to both lists.
 */
class UserManager implements GUserManagerPrivate
{
    public UserManager()
    {
    }

    /**
     * Sorting is lazy: the list is reordered only when orderChanged() has flagged it since the
     * last call.
     */
    public GArray<GUser> getUsers()
    {
        sortUsersIfNecessary();
        return _users;
    }

    public GUser getSelf()
    {
        return _self;
    }

    public GTrack getSelfTrack()
    {
        return _selfTrack;
    }

    /**
     * Flags a resort so the new setting takes effect on the next getUsers().
     */
    public void enableSorting(boolean enable)
    {
        _sortingEnabled = enable;
        orderChanged();
    }

    public boolean anyActive()
    {
        return anyActive(_standaloneUsers.elements());
    }

    public GArray<GUser> getStandaloneUsers()
    {
        return _standaloneUsers;
    }

    /**
     * Disabling persistence rewrites the file at once with only self, dropping the saved
     * standalone users.
     */
    public void enablePersistence(boolean enable)
    {
        _persistenceEnabled = enable;
        if (!_persistenceEnabled) {
            save();
        }
    }

    public void setUserTrackingMode(int mode)
    {
        _trackingMode = mode;
    }

    public int getUserTrackingMode()
    {
        return _trackingMode;
    }

    /**
     * Starts at 1 because index 0 is self, which startTracking() rejects.
     */
    public void startTrackingAll()
    {
        int count = _standaloneUsers.size();
        for (int i = 1; i < count; ++i) {
            startTracking(_standaloneUsers.elementAt(i));
        }
    }

    public void stopTrackingAll(boolean forced)
    {
        // Extreme cleanup?
        if (forced) {
            // Forced mode drops all tracking counts at once, including any not tied to a
            // standalone user.
            _trackedUsers.cleanup();
            return;
        }

        // Remove tracking from all standalone users.
        int count = _standaloneUsers.size();
        // Starts at 1 to skip self at index 0.
        for (int i = 1; i < count; ++i) {
            stopTracking(_standaloneUsers.elementAt(i));
        }
    }

    /**
     * Returns the user's new tracker count, or -1 if the user is self or not standalone.
     */
    public int startTracking(GUser user)
    {
        // Can only track a standalone user other than self.
        if (!_standaloneUsers.contains(user) || user.isSelf()) {
            return -1;
        }

        // Start tracking the user.
        Debug.log(1, "[User.startTracking] User: " + Helpers.safeStr(user.getId()));
        int count = _trackedUsers.add(user);

        // Request updated locations from the server.
        if ((1 == count) && (_briroto != null)) {
            // Only the first tracker triggers a server post; later calls just raise the count.
            _briroto.getServerPost().doPost(5000);
        }

        return count;
    }

    /**
     * No standalone or self check is made here; returns the count left in the counter.
     */
    public int stopTracking(GUser user)
    {
        // Stop tracking the user.
        Debug.log(1, "[User.stopTracking] User: " + Helpers.safeStr(user.getId()));
        return _trackedUsers.remove(user);
    }

    public int getNumTrackers(GUser user)
    {
        return _trackedUsers.getCount(user);
    }

    public Enumeration<GUser> getTracking()
    {
        return _trackedUsers.getCountedObjects();
    }

    public boolean anyActiveTracked()
    {
        return anyActive(_trackedUsers.getCountedObjects());
    }

    /**
     * True if any user has a standalone ticket that is not completed.
     */
    private boolean anyActive(Enumeration<GUser> users)
    {
        while (users.hasMoreElements()) {
            GUserPrivate user = (GUserPrivate) users.nextElement();
            GTicket active = user.getActiveStandalone();
            if ((active != null) && !active.isCompleted()) {
                return true;
            }
        }
        return false;
    }

    public GUser findUserByUserId(String userId)
    {
        return (Helpers.isEmpty(userId)) ? null : _usersIdIndex.get(userId);
    }

    /**
     * Returns null when the code cannot be cleaned up; the lookup uses the cleaned form.
     */
    public GUser findUserByInviteCode(String code)
    {
        String cleaned = TicketCode.cleanupInviteCode(code);
        return (cleaned == null) ? null : extractUserFromInviteIndex(cleaned);
    }

    public GTicket findTicketByInviteCode(String code)
    {
        String cleaned = TicketCode.cleanupInviteCode(code);
        return (cleaned == null) ? null : extractTicketFromInviteIndex(cleaned);
    }

    /**
     * Order matters. _briroto is set before setSelfUserId(), which dereferences it. Self enters
     * the standalone list before load(), which keeps self at index 0. Saves triggered here are
     * skipped because _loading stays true until load() finishes.
     */
    public void start(GBrirotoPrivate briroto, GPrimitive account)
    {
        // Save off the hosted Briroto reference.
        _briroto = briroto;

        // Initialize the storage unit.
        _storage.start(briroto, null, Helpers.staticString(USERS_FILENAME));

        // Create the self user.
        _self = new User();
        _self.setSelf(true);

        // Initialize self user ID.
        String userId = null;
        if (account != null) {
            userId = account.getString(Helpers.staticString("un"));
            // Without an account, self keeps a null id and saveCore() refuses to write.
            setSelfUserId(userId, false);
        }

        // Add the self "user" to the list 
        // of users and users that we'll need
        // to track.  Never add self ticket to
        // the cache.
        addUser(_self);
        addStandaloneUser(_self);

        // Create the "user" that corresponds to this instance of
        // the Briroto SDK, and add the ticket/track.
        _selfTicket = new Ticket(true);
        _selfTrack = (GTrackPrivate) _selfTicket.getTrack();
        // The self ticket is never placed in the invite index; see addTicketToInviteIndex().
        _self.addTicket(_selfTicket);

        // Add the track manager.
        _trackManager = new TrackManager(_selfTrack);
        briroto.addListener(_trackManager);

        // Load the data for standalone tickets
        load(userId);
    }

    /**
     * State is saved before clear() nulls _self. _briroto is released last because clear() emits
     * removal events through it.
     */
    public void stop()
    {
        // Remove the track manager.
        _briroto.removeListener(_trackManager);
        _trackManager = null;

        // Store our current state.
        saveCore();

        // Clear the temporary cache.
        _storage.stop();
        clear();

        // Finish clearing fields.
        _briroto = null;
    }

    /**
     * Self's tickets are left untouched.
     */
    public void setActive(boolean active)
    {
        // Walk through all user's tickets and mark them as
        // active or inactive.
        Enumeration<GUser> users = _users.elements();
        while (users.hasMoreElements()) {
            // Grab next user.
            GUser user = users.nextElement();
            if (user.isSelf()) {
                continue;
            }

            // Update all the tickets for this user.
            GArray<GTicket> tickets = user.getTickets();
            for (int j = 0; j < tickets.length(); ++j) {
                GTicketPrivate ticket = (GTicketPrivate) tickets.at(j);
                ticket.setActive(active);
            }
        }

        // If we're deactivating, save our current state to disk.
        if (!active) {
            save();
        }
    }

    /**
     * Does nothing before start() or after stop().
     */
    public void save()
    {
        if (_briroto != null) {
            saveCore();
        }
    }

    /**
     * Must build the same file name that start() uses, or the stored users survive the wipe.
     */
    public static void wipe(GDirectory dir, String hostId)
    {
        dir.deleteFile(StorageUnit.formatFilename(hostId, Helpers.staticString(UserManager.USERS_FILENAME)));
    }

    /**
     * Returns the added ticket. Returns null when input is missing, the user is self, the id or
     * code is empty, or a known user already holds that code.
     */
    public GTicket viewTicket(GUserTicket userTicket)
    {
        // Either no ticket at all, or can't track it, then bail.
        if (null == userTicket) {
            return null;
        }

        // Extract relevant information from the passed in ticket.
        GUserPrivate user = (GUserPrivate) userTicket.getUser();
        GTicketPrivate ticket = (GTicketPrivate) userTicket.getTicket();
        if ((null == user) || (null == ticket)) {
            return null;
        }

        // Extract data from user and ticket.
        String userId = user.getId();
        String code = ticket.getCode();
        if (user.isSelf() || Helpers.isEmpty(userId) || Helpers.isEmpty(code)) {
            return null;
        }

        // Check to see if we already know this user.
        boolean add = true;
        boolean track = false;
        user = (GUserPrivate) findUserByUserId(userId);
        if (null == user) {
            // New user -- add the ticket only if the user doesn't carry it already.
            addUser((GUserPrivate) userTicket.getUser());
            // A new user is registered as passed in; the ticket is added only if that user does
            // not already carry it.
            user = (GUserPrivate) userTicket.getUser();
            add = (null == user.findTicketByInviteCode(code));
        }
        else {
            // We know this client, check to see if any tickets
            // match the incoming ticket.
            GTicket found = user.findTicketByInviteCode(code);
            if (null != found) {
                return null;
            }

            // That means this ticket is fresh, new, and clean.
            track = (user.getActiveStandalone() != null);
        }

        // Do we need to add the ticket?
        if (add) {
            user.addTicket(ticket);
        }

        // Do we need to add it to the tracked list?
        // Also need to save to persistent storage.
        if (!track) {
            // A known user with an active standalone ticket stays on the standalone list and only
            // the file is saved. Otherwise the user is added, which also saves.
            addStandaloneUser(user);
        }
        else {
            saveCore();
        }

        // Send notification event.
        ticket.eventsOccurred(_briroto, 4, 4, ticket);
        return ticket;
    }

    /**
     * Requires start() to have set _briroto and _self.
     */
    public void setSelfUserId(String userId, boolean write)
    {
        // Make sure the user is in the cache and the id index (may be the first time we have an id).
        _self.setId(userId);
        addCacheUser(_self);
        _usersIdIndex.put(userId, _self);

        // If accounts linked, then initiate a user refresh to grab self user name immediately.
        if (_briroto.getConfigPrivate().areAccountsLinked()) {
            refreshUser(_self);
        }

        // Save to disk.
        if (write) {
            saveCore();
        }
    }

    /**
     * Self's location is always stored; track and send only control the track update and the send
     * requests. With send, the user event flags become 1024 | 0x8000 = 0x8400.
     */
    public void setSelfLocation(GLocation location, boolean track, boolean send)
    {
        // Store location regardless.
        _self.setLocation(location);

        // Check for other events.
        int userEvents = 1024;
        if (send) {
            userEvents |= 0x8000;
        }

        // Should we save the location to the track?
        if (track) {
            // Save location to the track.
            long time = _briroto.getTime();
            long trim = _briroto.getConfig().getTrackTrimLength();
            _selfTrack.add(location, time);
            // Trims the track against the current time, using the configured trim length.
            _selfTrack.trim(time, false, trim);
            if (send) {
                // Request immediate send of location to the server.
                _selfTicket.eventsOccurred(_briroto, 4, 128, _selfTicket);
            }

            // Add the location to the active visible history tickets, stopping at the first other one.
            GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
            int count = tickets.length();
            for (int i = 0; i < count; ++i) {
                GTicketPrivate ticket = (GTicketPrivate) tickets.at(i);
                // Stops at the first inactive or hidden ticket, so only the leading run of active,
                // visible history tickets gets the location.
                if (!ticket.isActive() || !ticket.isVisible()) {
                    break;
                }

                GTrackPrivate trk = (GTrackPrivate) ticket.getTrack();
                trk.add(location, time);
                trk.trim(time, false, trim);
                if (send) {
                    // Request immediate send of location to the server.
                    ticket.eventsOccurred(_briroto, 4, 128, ticket);
                }
            }
        }

        // Add the event.
        _briroto.eventsOccurred(_briroto, 1, userEvents, null);
    }

    /**
     * Returns the canonical cached instance, merging the given user into it when one exists, so
     * callers must use the result. Returns null when the id is empty.
     */
    public GUserPrivate resolveUser(GUserPrivate user)
    {
        // Can lookup by user id.
        String id = user.getId();
        if (Helpers.isEmpty(id)) {
            return null;
        }

        // Try to find user in cache. If not
        // present, then add this user.
        GUserPrivate existing = (GUserPrivate) _usersCache.get(id);
        if (null == existing) {
            // It is not, so add it.
            addCacheUser(user);
        }
        else {
            // Update the canonical instance of this user
            // so we can return it to the caller.
            existing.merge(user, _briroto);
            user = existing;
        }

        // All done.
        return user;
    }

    /**
     * A refresh is requested only when a new user is created; an existing cached user is returned
     * as is.
     */
    public GUserPrivate extractFromCache(String id, boolean refresh)
    {
        // Return the cached user, or create and cache a new one.
        GUserPrivate user = (GUserPrivate) _usersCache.get(id);
        if (null == user) {
            user = new User();
            user.setId(id);
            addCacheUser(user);
            if (refresh) {
                refreshUser(user);
            }
        }

        // All done.
        return user;
    }

    /**
     * The avatar cache is attached only once started. A user with the same id replaces the cached
     * entry.
     */
    private void addCacheUser(GUserPrivate user)
    {
        // Need to attach image cache.
        if (_briroto != null) {
            GImagePrivate imagePrivate = (GImagePrivate)user.getAvatar();
            imagePrivate.attachCache(_briroto.getImageCache());
        }
        _usersCache.put(user.getId(), user);
    }

    /**
     * Requires _briroto, which is dereferenced for the add event. Users without an id go into the
     * list but not into the id index.
     */
    public void addUser(GUserPrivate user)
    {
        // Add to main list.
        _users.addElement(user);

        // Add to index.
        String userId = user.getId();
        if (!Helpers.isEmpty(userId)) {
            _usersIdIndex.put(userId, user);
        }

        // Add to invite index.
        addUserToInviteIndex(user);

        // Save reference to the hosted Briroto.
        user.setBriroto(_briroto);

        // Emit add event.
        _briroto.eventsOccurred(_briroto, 1, 8192, user);
        user.orderChanged();
    }

    /**
     * The briroto reference is cleared before the removal event is emitted.
     */
    public void removeUser(GUserPrivate user)
    {
        // Remove briroto reference.
        user.setBriroto(null);

        // Remove from the main list.
        _users.removeElement(user);

        // Remove from index.
        String userId = user.getId();
        if (!Helpers.isEmpty(userId)) {
            _usersIdIndex.remove(userId);
        }

        // Remove from the invite index.
        removeUserFromInviteIndex(user);

        // Emit remove event and we're done.
        _briroto.eventsOccurred(_briroto, 1, 16384, user);
    }

    /**
     * Each add takes a reference that removeStandaloneUser() releases; duplicates are not checked.
     */
    public void addStandaloneUser(GUserPrivate user)
    {
        // Add user to the standalone list.
        _standaloneUsers.addElement(user);

        // Add a reference.
        user.addReference();
        _briroto.eventsOccurred(_briroto, 65538, 32, user);

        // Need to save the changes.
        saveCore();
    }

    public void removeStandaloneUser(GUserPrivate user)
    {
        // Cleanup the user's tickets:  first grab all standalone
        // tickets for the user and add them into a separate list.
        GArray<GTicket> tickets = user.getTickets();
        int count = tickets.length();
        // Standalone tickets are collected first so removal does not run while walking
        // getTickets().
        GVector<GTicketPrivate> invites = new GVector<GTicketPrivate>(count);
        for (int i = 0; i < count; ++i) {
            GTicketPrivate ticket = (GTicketPrivate) tickets.at(i);
            if (ticket.isStandalone()) {
                invites.addElement(ticket);
            }
        }

        // Remove all tickets from that list.
        count = invites.length();
        for (int i = 0; i < count; ++i) {
            GTicketPrivate ticket = invites.at(i);
            user.removeTicket(ticket);
        }

        // Remove user from the standalone list.
        _standaloneUsers.removeElement(user);

        // Stop tracking user.
        _trackedUsers.remove(user);

        // Remove reference.
        user.removeReference();
        _briroto.eventsOccurred(_briroto, 65538, 64, user);

        // Need to save the changes.
        saveCore();
    }

    public void refreshUser(GUserPrivate user)
    {
        // Refreshing self skips the pending sync.
        if (user.isSelf()) {
            // A self refresh skips the pending sync even when self has no id yet.
            _briroto.getNotificationCenter().skipSync(1);
        }

        // Need an id to refresh.
        if (!Helpers.isEmpty(user.getId())) {
            GApiEndpoint endpoint = new UserView(_briroto, user);
            _briroto.getServerPost().invokeEndpoint(endpoint, true);
        }
    }

    public void modifyUser(GUserPrivate user, String oldName, String reason)
    {
        GApiEndpoint endpoint = new UserUpdate(_briroto, user, oldName, reason);
        _briroto.getServerPost().invokeEndpoint(endpoint, true);
    }

    public void postMessage(String userId, long destinationId, String name, GPrimitive value)
    {
        GPrimitive prop = _briroto.getTicketProtocol().prepareProperty(_briroto.getTime(), destinationId, name, value);
        GApiEndpoint endpoint = new UserPostMessage(_briroto, userId, prop);
        _briroto.getServerPost().invokeEndpoint(endpoint, true);
    }

    /**
     * The update event fires only when the flag goes from clear to set, so repeated changes before
     * the next getUsers() send one event.
     */
    public void orderChanged()
    {
        // Set the flag to cause user resorting.
        if (!_sortingRequired) {
            _sortingRequired = true;

            // Don't send update event during initialization.
            if (_briroto != null) {
                _briroto.eventsOccurred(_briroto, 1, 65536, null);
            }
        }
    }

    private void sortUsersIfNecessary()
    {
        // The flag is cleared even when sorting is disabled; enableSorting() sets it again.
        if (_sortingRequired) {
            _sortingRequired = false;
            if (_sortingEnabled) {
                _users.sort(_userComparator);
            }
        }
    }

    private void load(String userId)
    {
        loadCore(userId);
        // Saves are suppressed until here, so adding loaded users does not rewrite the file
        // mid-load.
        _loading = false;
    }

    private void loadCore(String userId)
    {
        // Load from disk.  If nothing is loaded, we can just bail now.
        GPrimitive data = _storage.load();
        if (data == null) {
            return;
        }

        // Initialize our "self" user.
        GPrimitive encoded = data.get(Helpers.staticString("self"));
        if (encoded != null) {
            // Decode.
            GUserPrivate user = new User();
            user.decode(encoded);

            // Bail if this saved information is for someone else.
            if (!Helpers.safeEquals(userId, user.getId())) {
                // Saved data for a different self id is deleted, and no other users are loaded.
                _storage.remove();
                return;
            }

            // Merge.
            _self.merge(user, _briroto);
        }

        // Only load users if needed.
        if (_persistenceEnabled)
        {
            // Compare time.
            long currTime = _briroto.getTime();

            // Grab array of users.
            encoded = data.get(Helpers.staticString("users"));
            if (encoded != null) {
                // Initialize each user.
                int userCount = encoded.size();
                for (int i = 0; i < userCount; ++i) {
                    // Decode user.
                    GPrimitive pUser = encoded.get(i);
                    GUserPrivate user = new User();
                    user.decode(pUser);

                    // Keep track of all remembered tickets for this user.
                    GArray<GTicket> tickets = user.getTickets();
                    int count = tickets.length();
                    for (int j = 0; j < count; ++j) {
                        // Tickets saved in state 8 are reset to state 16.
                        GTicketPrivate ticket = (GTicketPrivate) tickets.at(j);
                        // Tickets saved in state 8 are restored in state 16.
                        if (8 == ticket.getState()) {
                            ticket.setState(16);
                        }

                        // Ticket expired more than 2 days ago?  Delete ticket.
                        if ((currTime - ticket.getExpireTime()) > (60 * 60 * 24 * 2 * 1000)) {
                            // 60*60*24*2*1000 = 172,800,000 ms, i.e. expired over two days ago.
                            // Removal shrinks the list, so the index and count step back to
                            // revisit the shifted ticket.
                            user.removeTicket(ticket);
                            j--;
                            count--;
                        }
                    }

                    // No unexpired tickets?  Skip adding the user.
                    if (tickets.length() == 0) {
                        // Users left with no tickets are not restored.
                        continue;
                    }

                    // Add user.
                    addCacheUser(user);
                    addUser(user);
                    addStandaloneUser(user);
                }
            }
        }
    }

    /**
     * Writes self under "self" and, with persistence on, the other standalone users under "users".
     * Skipped while self has no id or during load.
     */
    private void saveCore()
    {
        // If we don't know who we are yet, or are still loading, bail on save.
        if (_self.getId() == null || _loading) {
            return;
        }

        // Create a save location primitive and a sub-primitive
        // for holding all the users.
        GPrimitive data = new Primitive(2);
        GPrimitive selfData = new Primitive(2);

        // First write information about "self".
        _self.encode(selfData, 0);
        data.put(Helpers.staticString("self"), selfData);

        // Only save information about other users if persistence is enabled.
        if (_persistenceEnabled)
        {
            // Create array of other users.
            int userCount = _standaloneUsers.size();
            // The loop below starts at 1 to skip self, which is already written under "self".
            GPrimitive encodedUsers = new Primitive(1);

            // Write each standalone user.
            for (int i = 1; i < userCount; ++i) {
                // Extract user data.
                GUserPrivate user = (GUserPrivate) _standaloneUsers.elementAt(i);
                GPrimitive userData = new Primitive(2);

                // Save off user and ticket data.
                user.encode(userData, 1);

                // Add to primitive array.
                encodedUsers.put(userData);
            }
            data.put(Helpers.staticString("users"), encodedUsers);
        }

        // Write data.
        _storage.save(data);
    }

    private void clear()
    {
        // removeUser() shrinks the list, so index 0 is removed until the list is empty.
        while (_users.size() > 0) {
            removeUser((GUserPrivate) _users.elementAt(0));
        }
        _standaloneUsers.removeAllElements();
        _trackedUsers.cleanup();
        _self = null;
    }

    private void addUserToInviteIndex(GUserPrivate user)
    {
        if (!user.isSelf()) {
            GArray<GTicket> tickets = user.getTickets();
            int count = tickets.length();
            for (int i = 0; i < count; ++i) {
                addTicketToInviteIndex(user, tickets.at(i));
            }
        }
    }

    /**
     * The self ticket and codeless tickets are never indexed. A later ticket with the same code
     * replaces the earlier entry in both indexes.
     */
    public void addTicketToInviteIndex(GUser user, GTicket ticket)
    {
        if (ticket == _selfTicket) {
            return;
        }
        String code = ticket.getCode();
        if (code != null) {
            _usersInviteIndex.put(code, user);
            _ticketsInviteIndex.put(code, ticket);
        }
    }

    private void removeUserFromInviteIndex(GUserPrivate user)
    {
        if (!user.isSelf()) {
            GArray<GTicket> tickets = user.getTickets();
            int count = tickets.length();
            for (int i = 0; i < count; ++i) {
                removeTicketFromInviteIndex(tickets.at(i));
            }
        }
    }

    /**
     * The self ticket is never indexed, so it is skipped here too.
     */
    public void removeTicketFromInviteIndex(GTicket ticket)
    {
        if (ticket == _selfTicket) {
            return;
        }
        String code = ticket.getCode();
        if (code != null) {
            _usersInviteIndex.remove(code);
            _ticketsInviteIndex.remove(code);
        }
    }

    private GUser extractUserFromInviteIndex(String code)
    {
        return _usersInviteIndex.get(code);
    }

    private GTicket extractTicketFromInviteIndex(String code)
    {
        return _ticketsInviteIndex.get(code);
    }

    private GBrirotoPrivate                     _briroto;
    private TrackManager                        _trackManager;
    private GHashtable<String, GCommon>         _usersCache = new GHashtable<String, GCommon>();
    private GVector<GUser>                      _users = new GVector<GUser>();
    private GHashtable<String, GUser>           _usersIdIndex = new GHashtable<String, GUser>();
    private GHashtable<String, GUser>     _usersInviteIndex = new GHashtable<String, GUser>();
    private GHashtable<String, GTicket> _ticketsInviteIndex = new GHashtable<String, GTicket>();
    private GUserPrivate                        _self;
    private GVector<GUser>                      _standaloneUsers = new GVector<GUser>();
    private RefCounter<GUser> _trackedUsers = new RefCounter<GUser>();
    private GTicketPrivate                      _selfTicket;
    private GTrackPrivate                       _selfTrack;
    private boolean                             _sortingEnabled = false;
    private Comparator<GUser>                   _userComparator = new UserComparator();
    private boolean                             _sortingRequired = false;
    private boolean                             _persistenceEnabled = true;
    private int                                 _trackingMode = 1;
    private StorageUnit                         _storage = new StorageUnit();
    private boolean                             _loading = true;

    /**
     * Order: self first, then users with an active ticket, then those whose active ticket is in
     * state 16, then newer start time first.
     */
    private static class UserComparator implements GUserComparator
    {
        public int compare(GUser user1, GUser user2)
        {
            // Self is always first in the list.
            if (user1.isSelf()) {
                return -1;
            }
            if (user2.isSelf()) {
                return 1;
            }

            // By definition, whichever user is active is ahead in the sorted order.
            // If both are inactive, they compare equal.
            GTicket ticket1 = user1.getActive();
            GTicket ticket2 = user2.getActive();
            if (null == ticket1) {
                return (null != ticket2) ? 1 : 0;
            }
            if (ticket2 == null) {
                return -1;
            }

            // A ticket in state 16 comes before one that isn't.
            boolean active1 = (ticket1.getState() == 16);
            boolean active2 = (ticket2.getState() == 16);
            if (active1 != active2) {
                return active1 ? -1 : 1;
            }

            // Both tickets are in the same state group.  Return whichever is
            // newer.
            long time1 = ticket1.getStartTime();
            long time2 = ticket2.getStartTime();
            if (time1 > time2) {
                return -1;
            }
            else if (time1 < time2) {
                return 1;
            }

            // Times are equal.
            return 0;
        }
    }

    private static class TrackManager implements GEventListener
    {
        public TrackManager(GTrackPrivate selfTrack)
        {
            _selfTrack = selfTrack;
        }

        /**
         * On type 65538 with bit 0x2000 set, clears the self track's raw locations; other events
         * are ignored.
         */
        public void eventsOccurred(GBriroto briroto, int type, int events, Object info)
        {
            switch (type) {
                default:
                    break;
                case 65538:
                    // Clear the self track's raw locations.
                    if ((events & 0x2000) != 0) {
                        _selfTrack.getLocationsRaw().clear();
                    }
                    break;
            }
        }

        private GTrackPrivate _selfTrack;
    }

    private static interface GUserComparator extends Comparator<GUser>
    {
    }

    /**
     * Shared by start() and wipe(); renaming it leaves existing files unread.
     */
    private static final String USERS_FILENAME = "users_v2";
}
