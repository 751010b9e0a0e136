/*
 * Keeps the library's user directory: a list of all users, tables by cache id, user id and invite
 * code, a standalone list, and counts of tracked users. start creates the self user with its own
 * ticket and track, puts self first in the standalone list, registers a track listener and loads
 * the persisted file. stop writes the file back, removes every user and clears state. Most methods
 * dereference briroto, so they must run between start and stop. Adding or removing users raises
 * library events, and standalone changes rewrite the file through writeState, which does nothing
 * while pendingLoad is set.
 */
package com.briroto.android.lib;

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

public class UserManagerImpl implements GUserManagerPrivate {
    /**
     * Filled by cacheUser and never pruned by removeUser, so it can hold users that are not in the
     * users list.
     */
    public GHashtable<String, GCommon> usersById;
    public GVector<GUser> users;
    public GHashtable<String, GUser> usersByUserId;
    public GHashtable<String, GUser> usersByInviteCode;
    public GHashtable<String, GTicket> ticketsByInviteCode;
    public GVector<GUser> standaloneUsers;
    /**
     * Counts tracking requests per user; startTracking reports the count after adding.
     */
    public ReferenceCounter<GUser> trackedUsers;
    public boolean started;
    public GUserPrivate selfUser;
    public GTrackPrivate selfTrack;
    public GTicketPrivate selfTicket;
    public TrackClearListener trackingListener;
    public GBrirotoPrivate briroto;
    public boolean sortingEnabled;
    /**
     * Dirty flag set by orderChanged and cleared by sortIfChanged, so users is sorted lazily at
     * most once per change.
     */
    public boolean orderChanged;
    public Comparator<GUser> userComparator;
    public boolean persistenceEnabled;
    public int userTrackingMode;
    public FileStorageUnit userStorage;
    /**
     * True from construction until the first load finishes and again after stop. It blocks
     * writeState so that an empty state never overwrites the stored file.
     */
    public boolean pendingLoad;

    public UserManagerImpl()
    {
        usersById = new GHashtable<String, GCommon>();
        users = new GVector<GUser>();
        usersByUserId = new GHashtable<String, GUser>();
        usersByInviteCode = new GHashtable<String, GUser>();
        ticketsByInviteCode = new GHashtable<String, GTicket>();
        standaloneUsers = new GVector<GUser>();
        trackedUsers = new ReferenceCounter<GUser>();
        started = false;
        sortingEnabled = false;
        userComparator = new SortComparator(5);
        orderChanged = false;
        persistenceEnabled = true;
        userTrackingMode = 1;
        userStorage = new FileStorageUnit();
        pendingLoad = true;
    }

    /**
     * Removes the file stored under the same "users_v2" name that start opens.
     */
    public static void deleteStorage(GDirectory dir, String userName)
    {
        dir.deleteFile(FileStorageUnit.buildFileName(userName, Helpers.staticString("users_v2")));
    }


    /**
     * The avatar gets the image cache only once briroto is set. The entry replaces any earlier one
     * with the same id.
     */
    public final void cacheUser(GUserPrivate user) {
        GImagePrivate img;
        if (null != briroto) {
            img = (GImagePrivate)user.getAvatar();
            img.attachCache(briroto.getImageCache());
        }

        usersById.put(user.getId(), user);
    }

    /**
     * The whole file is discarded when its stored self id differs from user_name, so one account's
     * contacts are never merged into another's.
     */
    public final void restoreState(String user_name) {
        GPrimitive data = this.userStorage.load();
        if (null != data) {
            GPrimitive self_json = data.get(Helpers.staticString("self"));
            if (null != self_json) {
                UserImpl storedSelf = new UserImpl();
                storedSelf.decode(self_json, briroto);

                if (!Helpers.safeEquals(user_name, storedSelf.getId())) {
                    this.userStorage.remove();
                    return;
                }
                // The stored self is merged into the existing selfUser so that references already
                // handed out stay valid.
                this.selfUser.merge(storedSelf, briroto);
            }

            if (persistenceEnabled) {
                GTicketPrivate old_ticket;
                long curr_server_time;
                long time_diff;
                int j, ticket_count;
                boolean remove;

                curr_server_time = this.briroto.getTime();
                GPrimitive users = data.get(Helpers.staticString("users"));
                if (null != users) {
                    int userCount = users.size();
                    for (int i = 0; i < userCount; ++i) {
                        UserImpl user = new UserImpl();
                        user.decode(users.get(i), briroto);

                        GArray<GTicket> tickets = user.getTickets();
                        ticket_count = tickets.length();
                        for (j = 0; j < ticket_count;j++) {
                            old_ticket = (GTicketPrivate) tickets.at(j);

                            // Tickets saved in state 8 are reloaded in state 16.
                            if (8 == old_ticket.getState())
                                old_ticket.setState(16);

                            remove = false;
                            // For example, a ticket that expired three days ago gives 259200000,
                            // which is above the limit, so it is removed. A ticket expiring in the
                            // future gives a negative difference and is kept.
                            time_diff = curr_server_time - old_ticket.getExpireTime();

                            // Drop tickets that expired more than two days ago.
                            if (time_diff > 172800000L)
                                remove = true;

                            if (remove) {
                                //currently, removing ticket from the list we're parsing in loop
                                user.removeTicket(old_ticket);
                                // Stepping j and ticket_count back keeps the loop in step with a
                                // list that has just shrunk by one, so no ticket is skipped.
                                j--;
                                ticket_count--;
                            }

                        }

                        // A user whose tickets were all dropped is not restored at all.
                        if (0 != tickets.length()) {
                            cacheUser(user);
                            addUser(user);
                            addStandaloneUser(user);
                        }
                    }
                }
            }
        }
    }


    public final void writeState() {
        GPrimitive data;
        GUserPrivate user;
        GPrimitive p;
        int standalone_count;
        // Nothing is saved without a self id or before the initial load has finished.
        if (null == this.selfUser.getId())
            return;
        if (this.pendingLoad)
            return;

        // dump json
        data = new Primitive(2);
        user = this.selfUser;

        GPrimitive self_id_json = new Primitive(2);
        user.encode(self_id_json, 0);
        data.put(Helpers.staticString("self"), self_id_json);

        // With persistence off, only the self record is written.
        if (persistenceEnabled) {
            standalone_count = standaloneUsers.size();
            GPrimitive encoded_users = new Primitive(1);
            // Index 0 is the self user, which is stored separately.
            for (int i = 1;i<standalone_count;i++) {
                user = (GUserPrivate) standaloneUsers.elementAt(i);
                p = new Primitive(2);
                user.encode(p, 1);
                encoded_users.put(p);
            }
            data.put(Helpers.staticString("users"), encoded_users);
        }
        this.userStorage.save(data);
    }


    @Override
    public boolean isStarted()
    {
        return started;
    }

    @Override
    public GUserPrivate extractFromCache(String id, boolean query) {
        GUserPrivate cached_user = (GUserPrivate) usersById.get(id);
        if (cached_user != null)
            return cached_user;

        UserImpl user = new UserImpl();
        user.setId(id);
        cacheUser(user);

        if (query)
            refreshUser(user);
        return user;
    }

    @Override
    public GUser findOrCreateUserByUserId(String userId)
    {
        GUserPrivate user;

        // Assume no user with the specified id.
        user = null;

        if ((null != briroto) && !Helpers.isEmpty(userId)) {
            // Attempt to find the user.
            user = (GUserPrivate)findUserByUserId(userId);
            if (null == user) {
                // User was not found. Create a new one.
                user = LibFactory.createUser();
                user.setId(userId);
                GImagePrivate img = (GImagePrivate)user.getAvatar();
                img.attachCache(briroto.getImageCache());
                addUser(user);
                refreshUser(user);
            }
        }
        return user;
    }

    @Override
    public void start(GBrirotoPrivate briroto, GPrimitive json)
    {
        // briroto must be set first because addUser, addStandaloneUser and setSelfUserId all use
        // it.
        this.briroto = briroto;

        String user_name = null;
        FileStorageUnit currentStorage = userStorage;

        currentStorage.startFromBriroto(briroto, null, Helpers.staticString("users_v2"));

        selfUser = new UserImpl();
        selfUser.setSelf(true);
        if (null != json) {
            user_name = json.getString(Helpers.staticString("un"));
            // write is false here because writeState would return early anyway while pendingLoad
            // is still set.
            setSelfUserId(user_name, false);
        }

        // Self is the first standalone entry, which writeState, startTrackingAll and
        // stopTrackingAll skip by starting at index 1.
        addUser(selfUser);
        addStandaloneUser(selfUser);

        selfTicket = new TicketImpl(true);
        selfTrack = (GTrackPrivate)selfTicket.getTrack();
        selfUser.addTicket(selfTicket);

        // Monitor self track for changes.
        TrackClearListener listener = new TrackClearListener();
        listener.track = selfTrack;
        trackingListener = listener;
        briroto.addListener(listener);

        // Loading runs last so that stored data merges into the fully built self user, and only
        // afterwards are writes enabled.
        loadPersisted(user_name);


        started = true;
    }

    /**
     * pendingLoad is cleared even when the file is missing or belonged to another user, so later
     * changes are saved.
     */
    public final void loadPersisted(String IDstring)
    {
        restoreState(IDstring);
        this.pendingLoad = false;
    }

    @Override
    public void stop()
    {
        briroto.removeListener(trackingListener);
        trackingListener = null;

        // The state is written before pendingLoad is set and before users are removed, so the
        // current contacts are saved.
        writeState();
        this.userStorage.stop();
        this.pendingLoad = true;

        // Remove all users, one by one.
        while (users.size() > 0) removeUser((GUserPrivate)users.elementAt(0));

        // Clean up.
        standaloneUsers.removeAllElements();
        trackedUsers.clear();
        selfUser = null;
        started = false;
        briroto = null;
    }

    @Override
    public GArray<GUser> getUsers()
    {
        // Returns the live vector after a pending sort, if any.
        sortIfChanged();
        return users;
    }

    @Override
    public GTrack getSelfTrack()
    {
        return selfTrack;
    }

    @Override
    public GUser getSelf()
    {
        return selfUser;
    }

    @Override
    public boolean anyActive()
    {
        // True as soon as one standalone user has an active standalone ticket that is not
        // completed; anyActiveTracked applies the same test to tracked users.
        Enumeration<GUser> enumerator = standaloneUsers.elements();
        while (enumerator.hasMoreElements()) {
            GUser user = enumerator.nextElement();
            GUserPrivate up = (GUserPrivate)user;
            GTicket ticket = up.getActiveStandalone();
            if (ticket != null && !ticket.isCompleted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean anyActiveTracked()
    {
        Enumeration<GUser> enumerator = trackedUsers.keys();
        while (enumerator.hasMoreElements()) {
            GUser user = enumerator.nextElement();
            GUserPrivate userPrivate = (GUserPrivate)user;
            GTicket ticket = userPrivate.getActiveStandalone();
            if (ticket != null && !ticket.isCompleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The self user's tickets are never indexed by invite code.
     */
    public final void addInviteIndex(GUserPrivate user) {
        if (user.isSelf())
            return;

        GArray<GTicket> user_tickets = user.getTickets();
        int tl = user_tickets.length();
        for (int i = 0; i < tl; ++i) {
            GTicket ticket = user_tickets.at(i);
            addTicketToInviteIndex(user, ticket);
        }
    }

    @Override
    public void addTicketToInviteIndex(GUser user, GTicket ticket)
    {
        if (ticket == selfTicket) {
            // do not index self ticket
            return;
        }

        // Tickets without a code are not indexed. A duplicate code overwrites the earlier user and
        // ticket mapping.
        String invite_code = ticket.getCode();
        if (invite_code != null) {
            usersByInviteCode.put(invite_code, user);
            ticketsByInviteCode.put(invite_code, ticket);
        }
    }

    @Override
    public void removeTicketFromInviteIndex(GTicket ticket)
    {
        if (ticket == selfTicket) {
            // do not index self ticket
            return;
        }

        // Removal is by code alone, so it clears whatever entry that code currently maps to.
        String invite_code = ticket.getCode();
        if (invite_code != null) {
            usersByInviteCode.remove(invite_code);
            ticketsByInviteCode.remove(invite_code);
        }
    }

    public final void removeInviteIndex(GUserPrivate user) {
        if (user.isSelf())
            return;

        GArray<GTicket> user_tickets = user.getTickets();
        int tl = user_tickets.length();
        for (int i = 0; i < tl; ++i) {
            GTicket ticket = user_tickets.at(i);
            removeTicketFromInviteIndex(ticket);
        }
    }

    public final GUser userForInviteCode(String inviteCode) {
       return usersByInviteCode.get(inviteCode);
    }


    @Override
    public void addUser(GUserPrivate user)
    {
        users.addElement(user);

        String user_id = user.getId();
        if (!Helpers.isEmpty(user_id))
            usersByUserId.put(user_id, user);

        addInviteIndex(user);

        user.setBriroto(briroto);
        briroto.eventsOccurred(briroto, 1, 2048, user);

        user.orderChanged();
    }

    @Override
    public void removeUser(GUserPrivate user)
    {
        user.setBriroto(null);

        users.removeElement(user);

        String user_id = user.getId();
        if (!Helpers.isEmpty(user_id))
            usersByUserId.remove(user_id);

        removeInviteIndex(user);

        briroto.eventsOccurred(briroto, 1, 4096, user);
    }

    /**
     * Callers should use the returned object, because a duplicate is merged into the cached
     * instance rather than replacing it.
     */
    @Override
    public GUserPrivate resolveUser(GUserPrivate user)
    {
        // Bail if empty name (usually should not happen).
        String id = user.getId();
        if (Helpers.isEmpty(id)) return null;

        // Attempt to find user by id. If found merge the
        // user instead of adding a new one.
        GUserPrivate original = (GUserPrivate)usersById.get(id);
        if (null == original) {
            // Nope, no one with that id in the table.
            cacheUser(user);

            // Return the added user.
            original = user;
        } else {
            // A user with the same user id already exists. Merge this
            // user with the previous one.
            original.merge(user, briroto);
        }

        // Return whichever user we deemed appropriate.
        return original;
    }

    @Override
    public void addStandaloneUser(GUserPrivate user)
    {
        // Add user to the list.
        standaloneUsers.addElement(user);

        // Hold a reference while the user is listed.
        user.addReference();

        // Notify listeners of change.
        briroto.eventsOccurred(briroto, GEP.LISTENER_PLATFORM, GEP.PLATFORM_STANDALONE_USER_ADDED, user);
        // The file is rewritten on every add, but not while pendingLoad is set, for example during
        // start.
        writeState();
    }

    @Override
    public void removeStandaloneUser(GUserPrivate user)
    {
        // Standalone tickets are collected first and removed afterwards, so removal does not
        // disturb the walk over the ticket list. Other tickets stay, and the user stays in the
        // users list.
        GArray<GTicket> tickets = user.getTickets();
        int length = tickets.length();
        GVector<GTicketPrivate> ticketsToRemove = new GVector<GTicketPrivate>(length);
        for (int j = 0; j < length; ++j) {
            GTicketPrivate ticket = (GTicketPrivate)tickets.at(j);
            if (ticket.isStandalone())
                ticketsToRemove.addElement(ticket);
        }
        length = ticketsToRemove.length();
        for (int i = 0; i < length; ++i)
            user.removeTicket(ticketsToRemove.at(i));

        // Remove user from the list.
        this.standaloneUsers.removeElement(user);

        // Clean up tracked users list.
        trackedUsers.remove(user);

        user.removeReference();

        // Notify listeners of change.
        GBrirotoPrivate library = this.briroto;
        library.eventsOccurred(briroto, GEP.LISTENER_PLATFORM, GEP.PLATFORM_STANDALONE_USER_REMOVED, user);
        writeState();
    }

    @Override
    public void setActive(boolean active)
    {
        // Propagate the active state to all tickets of other users.
        Enumeration<GUser> enumerator = users.elements();
        // Self tickets are left alone, and deactivating also saves the state.
        while (enumerator.hasMoreElements()) {
            GUser user = enumerator.nextElement();
            if (!user.isSelf()) {
                GArray<GTicket> tickets = user.getTickets();
                for (int i = 0; i < tickets.length(); ++i) {
                    ((GTicketPrivate)tickets.at(i)).setActive(active);
                }
            }
        }
        if (!active)
            save();
    }

    @Override
    public void setSelfLocation(GLocation location, boolean updated, boolean broadcast)
    {
        selfUser.setLocation(location);

        // The self track and history tracks only grow when updated is true; trimming uses the
        // configured length.
        if (updated) {
            // Add to self track and trim the track based on the library settings.
            long time = briroto.getTime();
            long length = briroto.getConfig().getTrackTrimLength();
            selfTrack.add(location, time);
            selfTrack.trim(time, false, length);
            if (broadcast) {
                selfTicket.eventsOccurred(this.briroto, 4, 128, selfTicket);
            }

            // Traverse history tickets and append location updates as well.
            GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
            int ticketCount = tickets.length();
            for (int i = 0; i < ticketCount; ++i) {
                GTicketPrivate ticket = (GTicketPrivate)tickets.at(i);
                // The walk stops at the first inactive or invisible ticket, so tickets after it
                // are not updated even if they are active.
                if (!ticket.isActive() || !ticket.isVisible()) {
                    break;
                }
                GTrackPrivate track = (GTrackPrivate)ticket.getTrack();
                track.add(location, time);
                track.trim(time, false, length);
                if (broadcast) {
                    ticket.eventsOccurred(this.briroto, 4, 128, ticket);
                }
            }
        }

        // The broadcast case raises 8448, which is 256 with the 8192 bit added.
        int type = broadcast ? 8448 : 256;
        briroto.eventsOccurred(briroto, 1, type, null);
    }

    @Override
    public GArray<GUser> getStandaloneUsers()
    {
        return standaloneUsers;
    }

    @Override
    public void modifyUser(GUserPrivate user, String oldId, String newId) {
        // Only sends the request to the server; the local user is not changed here.
        NicknameUpdateRequest up = new NicknameUpdateRequest(briroto, user, oldId, newId);

        briroto.getServerPost().invokeEndpoint(up, true);
    }

    @Override
    public Enumeration<GUser> getTracking()
    {
        return trackedUsers.keys();
    }

    @Override
    public int startTracking(GUser user)
    {
        // Bail if not a contact or if it's my user.
        if (!standaloneUsers.contains(user) || user.isSelf()) return -1;

        // Start tracking user.
        Debug.log(1, "[User.startTracking] User: " + Helpers.safeStr(user.getId()));
        // Returns -1 for self or for users not in the standalone list.
        int count = trackedUsers.add(user);

        // If the share transition from not tracked to tracked then refresh immediately (but only if the library is running).
        if (1 == count) {
            GBrirotoPrivate library = this.briroto;
            if (library != null) library.getServerPost().doPost(5000);
        }

        // Return the count.
        return count;
    }

    @Override
    public int stopTracking(GUser user)
    {
        // Stop tracking user.
        Debug.log(1, "[User.stopTracking] User: " + Helpers.safeStr(user.getId()));
        // No standalone check is made here, unlike startTracking.
        int count = trackedUsers.remove(user);

        // Return the count.
        return count;
    }

    @Override
    public void startTrackingAll()
    {
        // Iterate users and start tracking.
        int length = standaloneUsers.size();
        // Starts at 1 to skip self at index 0.
        for (int i = 1; i < length; ++i) {
            GUser user = standaloneUsers.elementAt(i);
            startTracking(user);
        }
    }

    @Override
    public void stopTrackingAll(boolean fast)
    {
        // fast drops all counts at once; otherwise stopTracking is called once for each standalone
        // user except self.
        if (fast) {
            // Clear all the tracking.
            trackedUsers.clear();
        } else {
            // Iterate users and stop tracking.
            int length = standaloneUsers.size();
            for (int i = 1; i < length; ++i) {
                GUser user = standaloneUsers.elementAt(i);
                stopTracking(user);
            }
        }
    }

    @Override
    public void setUserTrackingMode(int onOff)
    {
        userTrackingMode = onOff;
    }

    @Override
    public void enablePersistence(boolean doOn) {
        persistenceEnabled = doOn;
        if (!doOn)
            save();
    }

    @Override
    public void enableSorting(boolean enabled)
    {
        // Set flag.
        sortingEnabled = enabled;

        // Just to make sure.
        orderChanged();
    }

    @Override
    public void orderChanged()
    {
        // Set flag so we actually sort if needed.
        if (!orderChanged) {
            // See if we need to fire the event.
            orderChanged = true;

            // The event fires only on the false-to-true change, so repeated calls before a sort
            // produce one event. Before start, only the flag is set.
            if (null != briroto) {
                // Notify so that lists get updated.
                briroto.eventsOccurred(briroto, 1, 16384, null);
            }
        }
    }

    @Override
    public int getUserTrackingMode()
    {
        return userTrackingMode;
    }

    @Override
    public int getNumTrackers(GUser user)
    {
        return trackedUsers.getCount(user);
    }

    @Override
    public void refreshUser(GUserPrivate user) {
        if (user.isSelf()) {
            // A self refresh also tells the notification center to skip a sync.
            this.briroto.getNotificationCenter().skipSync(1);
        }
        if (!Helpers.isEmpty(user.getId()))
        {
            UserSyncTask up = new UserSyncTask(briroto, user);
            briroto.getServerPost().invokeEndpoint(up, true);
        }
    }

    public final void sortIfChanged()
    {
        // Check if we need to do anything.
        if (orderChanged) {
            // Clear flag.
            orderChanged = false;

            // Sort elements
            if (sortingEnabled) {
                users.sort(userComparator);
            }
        }
    }

    @Override
    public void save() {
        // Does nothing before start or after stop.
        if (null == briroto)
            return;

        writeState();
    }

    @Override
    public GTicket viewTicket(GUserTicket userTicket)
    {
        // Bail if no user/ticket info.
        if (userTicket == null) return null;

        // Bail if no user/ticket info is available.
        GUserPrivate user = (GUserPrivate)userTicket.getUser();
        GTicketPrivate ticket = (GTicketPrivate)userTicket.getTicket();
        if ((user == null) || (ticket == null)) return null;

        String userId = user.getId();
        String inviteCode = ticket.getCode();

        // Returns null for missing parts, the self user, or an empty user id or invite code.
        if (user.isSelf() ||
                Helpers.isEmpty(userId) ||
                Helpers.isEmpty(inviteCode))
            return null;

        boolean add_ticket = true;
        boolean new_user = true;

        // Check if user exists.
        GUser findUser = ((GUserPrivate) this.findUserByUserId(userId));
        if (findUser == null) {
            // User wasn't found. Add the user to the contact list.
            addUser(user);

            // Check if we already have this ticket.
            GTicket found_ticket = user.findTicketByInviteCode(inviteCode);
            if (found_ticket != null) {
                // We already have this ticket so don't add again.
                add_ticket = false;
            }
        } else {
            // We found the user. Check if the ticket exists.
            user = (GUserPrivate) findUser;

            // An existing standalone ticket with this code makes the call a no-op returning null.
            GTicketPrivate found_ticket = (GTicketPrivate)user.findTicketByInviteCode(inviteCode);
            if (found_ticket != null) {
                // If the ticket exists in a different state then remove it first.
                if (found_ticket.isStandalone()) {
                    return null;

                } else if (found_ticket.isStandalone() != ticket.isStandalone()) {
                    user.removeTicket(found_ticket);
                }
            }

            // The user is treated as new to the standalone list only if it has no active
            // standalone ticket yet.
            new_user = (user.getActiveStandalone() == null);
        }

        if (add_ticket) {
            // User didn't have the specified ticket. Add it.
            user.addTicket(ticket);
        }

        // Only standalone tickets change the standalone list and trigger a save.
        if (ticket.isStandalone()) {
            // Make this the active ticket if the user was not
            // already visible. Persist the GUserPrivate and GTicketPrivate.
            if (new_user) addStandaloneUser(user);

            writeState();
        }

        // Send event and return the ticket to the caller.
        ticket.eventsOccurred(briroto, 4, 4, ticket);

        return ticket;
    }

    @Override
    public GUser findUserByUserId(String screenName)
    {
        // Bail if invalid parameter.
        if (Helpers.isEmpty(screenName)) return null;

        // Found it (or not).
        return usersByUserId.get(screenName);
    }

    @Override
    public GTicket findTicketByInviteCode(String inviteCode)
    {
        // The code is normalized before lookup so that it matches the keys stored by
        // addTicketToInviteIndex; a null result means no lookup is made.
        inviteCode = TicketCode.cleanupInviteCode(inviteCode);
        if (inviteCode == null) {
            return null;
        }

        return ticketsByInviteCode.get(inviteCode);
    }

    @Override
    public GUser findUserByInviteCode(String inviteCode)
    {
        inviteCode = TicketCode.cleanupInviteCode(inviteCode);
        if (inviteCode == null) {
            return null;
        }

        return userForInviteCode(inviteCode);
    }

    @Override
    public void setSelfUserId(String userId, boolean write)
    {
        selfUser.setId(userId);
        cacheUser(selfUser);

        // The self user is indexed under userId without the empty-id check that addUser applies.
        usersByUserId.put(userId, selfUser);

        // The self user is always refreshed, but it is only written to storage when write is true
        // and writeState's own checks pass.
        refreshUser(selfUser);

        if (write)
            writeState();
    }
}
