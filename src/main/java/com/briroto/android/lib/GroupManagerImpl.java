package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Owns the set of viewed groups, the owned premium tags and their defined routes and image paths.
 * It persists viewed groups to storage and turns server responses into manager (type 9) and group
 * (type 10) events. The own group is always inserted first by start, so index 0 of m_groups is
 * assumed to be it by saveGroups and checkSynced.
 */
public class GroupManagerImpl implements GGroupManagerPrivate {

    public GBrirotoPrivate          m_briroto;
    public CommonSink               m_sink;
    public GVector<GGroup>          m_groups;
    public GGroupPrivate            m_ownGroup;
    /**
     * Counts start/stop tracking calls per group; a group is tracked while its count is non-zero.
     */
    public ReferenceCounter<GGroup> m_trackingRegistry;
    /**
     * m_groupsLoaded and m_storeLoaded must both be true before isSynced reports true.
     */
    public boolean                  m_groupsLoaded;
    public boolean                  m_storeLoaded;
    public FileStorageUnit          m_groupStorage;
    public GServerPost              m_serverPost;
    public GVector<GGroup>          m_ownedTags;
    public GVector<GDefinedRoute>   m_definedRoutes;
    public GVector<String>          m_imagePaths;

    public GDefinedRouteStorage m_routeStorage;

    /**
     * Constructs the group manager component instance.
     */
    public GroupManagerImpl() {
        m_groups = new GVector<GGroup>();
        m_ownedTags = new GVector<GGroup>();
        m_imagePaths = new GVector<String>();
        m_definedRoutes = new GVector<GDefinedRoute>();
        m_trackingRegistry = new ReferenceCounter<GGroup>();
        m_groupStorage = new FileStorageUnit();
        m_routeStorage = new DefinedRouteStore();
        m_sink = new CommonSink(Helpers.staticString("GroupManager"));
        // Both flags stay false until start either finds no stored data or checkSynced sees every
        // stored group ready.
        m_groupsLoaded = false;
        m_storeLoaded = false;
    }

    /**
     * Adds a newly created premium tag to the owned tags.
     *
     * @param data                  The response data container.
     * @param subscriptionGroupId   The subscription group id to store with the tag, may be null.
     */
    public final void addCreatedTag(GPrimitive data, String subscriptionGroupId) {
        // Records a freshly created premium tag as owned and ready (state 4). Its branding is
        // reset, and it stores the subscription group id only when one was given.
        String id = data.getString(Helpers.staticString("id"));
        String name = data.getString(Helpers.staticString("name"));
        long expiration = data.getLong(Helpers.staticString("expiration"));
        GGroupPrivate group = new GroupImpl();
        group.setBriroto(m_briroto);
        group.setIsPremium(true);
        group.setOwned(true);
        group.setOwnerId(m_briroto.getUserManager().getSelf().getId());
        group.setState(4);
        group.setExpirationTime(expiration);
        group.setName(name);
        group.setId(id);
        group.updateBranding(null);
        if (subscriptionGroupId != null) {
            GPrimitive storeData = CoreFactory.createPrimitive(2);
            storeData.put(CoreFactory.createString("subscription_group_id"), subscriptionGroupId);
            group.setStoreData(storeData);
        }
        m_ownedTags.addElement(group);
        // Viewer events are enabled once the user owns at least one tag.
        m_briroto.getConfigPrivate().enableViewerEvents(true);
        fireEvent(64, group);
    }

    @Override
    public void addGroup(GGroupPrivate group) {
        insertGroup(group, true);
    }

    /**
     * Are any groups currently being tracked?
     *
     * @return  Whether there are any active tracked groups.
     */
    @Override
    public boolean anyActiveTracked() {
        // Only groups with a non-zero tracking count are enumerated here.
        return hasActiveGroup(m_trackingRegistry.keys());
    }

    /**
     * Removes the deleted route from the owned tags and the defined routes.
     *
     * @param data  The response data container.
     * @param name  The name of the deleted route.
     */
    public final void onRouteDeleted(GPrimitive data, String name) {
        // Removes the first route whose name matches from each owned tag's branding, and only
        // those tags are saved back to the server. Event 262144 fires even when no route matched.
        int count = m_ownedTags.size();
        for (int i = 0; i < count; i++) {
            GGroupPrivate group = (GGroupPrivate) m_ownedTags.elementAt(i);
            GVector<GDefinedRoute> routes = (GVector) ((GGroupBrandingPrivate) group.getBranding())
                    .getDefinedRoutesAndPois();
            int routeCount = routes.size();
            for (int j = 0; j < routeCount; j++) {
                if (Helpers.safeEquals(name, routes.at(j).getName())) {
                    // The break is required: after a removal the cached routeCount is stale, and
                    // continuing would read past the shrunken list.
                    routes.removeElementAt(j);
                    saveBranding(group);
                    break;
                }
            }
        }
        // Only the first matching defined route is removed.
        int definedCount = m_definedRoutes.size();
        for (int i = 0; i < definedCount; i++) {
            if (Helpers.safeEquals(name, m_definedRoutes.at(i).getName())) {
                m_definedRoutes.removeElementAt(i);
                break;
            }
        }
        fireEvent(262144, name);
    }

    /**
     * Rebuilds the owned tags, image paths and defined routes from the response data.
     *
     * @param data  The response data container.
     */
    public final void applyOwnedTags(GPrimitive data) {
        // All three lists are emptied before parsing, so a null or partial response leaves them
        // empty or partial rather than mixing old and new entries.
        m_ownedTags.removeAllElements();
        m_imagePaths.removeAllElements();
        m_definedRoutes.removeAllElements();
        if (data != null) {
            GPrimitive userTags = data.get(Helpers.staticString("userTags"));
            if (userTags != null) {
                GArray<GPrimitive> tags = userTags.getArray();
                if (tags != null) {
                    int count = tags.length();
                    // Each tag becomes an owned, premium, ready group. It then triggers three
                    // requests: members, view stats and stats.
                    for (int i = 0; i < count; i++) {
                        GPrimitive tag = tags.at(i);
                        String id = tag.getString(Helpers.staticString("user_tag_id"));
                        String name = tag.getString(Helpers.staticString("name"));
                        long expiration = tag.getLong(Helpers.staticString("subscription_expiration_time"));
                        boolean hasPassword = tag.getBool(Helpers.staticString("has_password"));
                        GPrimitive tagConfig = tag.get(Helpers.staticString("config"));
                        GPrimitive storeData = tag.get(Helpers.staticString("store_data"));
                        GPrimitive branding = tagConfig.get(Helpers.staticString("branding"));
                        GroupImpl group = new GroupImpl();
                        group.setBriroto(m_briroto);
                        group.setIsPremium(true);
                        group.setOwned(true);
                        group.setOwnerId(m_briroto.getUserManager().getSelf().getId());
                        group.setHasPassword(hasPassword);
                        group.setState(4);
                        group.setExpirationTime(expiration);
                        group.setName(name);
                        group.setId(id);
                        group.updateBranding(branding);
                        group.setStoreData(storeData);
                        m_ownedTags.addElement(group);
                        // Each request gets its own handler bound to this tag, so responses are
                        // applied to the right group.
                        GroupManagerImpl membersManager = Helpers.wrapThis(this);
                        GroupCallbackDispatcher membersHandler = new GroupCallbackDispatcher(2);
                        membersHandler.m_owner = membersManager;
                        membersHandler.m_context = group;
                        GroupMembersRequest membersRequest = new GroupMembersRequest(membersHandler, group);
                        m_briroto.getServerPost().invokeEndpoint(membersRequest, true);
                        GroupManagerImpl viewStatsManager = Helpers.wrapThis(this);
                        GroupCallbackDispatcher viewStatsHandler = new GroupCallbackDispatcher(0);
                        viewStatsHandler.m_owner = viewStatsManager;
                        viewStatsHandler.m_context = group;
                        GroupStatsEndpoint viewStatsRequest = new GroupStatsEndpoint(viewStatsHandler, group);
                        m_briroto.getServerPost().invokeEndpoint(viewStatsRequest, true);
                        refreshGroupStats(group);
                    }
                }
            }
            GPrimitive accountConfig = data.get(Helpers.staticString("config"));
            if (accountConfig != null) {
                GPrimitive images = accountConfig.get(Helpers.staticString("images"));
                if (images != null) {
                    int count = images.size();
                    for (int i = 0; i < count; i++) {
                        String path = images.getString(i);
                        m_imagePaths.addElement(path);
                    }
                }
                GPrimitive routes = accountConfig.get(Helpers.staticString("routes"));
                if (routes != null) {
                    int count = routes.size();
                    for (int i = 0; i < count; i++) {
                        // A location without '/' gives lastIndexOf of -1, so the whole string is
                        // decoded as the name.
                        String location = routes.getString(i);
                        // The route name is the decoded last path segment of its location.
                        String routeName = Helpers.urlDecode(Helpers.substr(location, location.lastIndexOf('/') + 1));
                        GBrirotoPrivate briroto = m_briroto;
                        GDefinedRoute route = new DefinedRouteImpl(routeName, location, briroto);
                        // The cache is invalidated before load so a route re-published at the same
                        // location is fetched again.
                        route.invalidateCache();
                        route.load();
                        m_definedRoutes.addElement(route);
                    }
                }
            }
        }
        // Viewer events are only switched on, never off, here.
        if (m_ownedTags.size() > 0) {
            m_briroto.getConfigPrivate().enableViewerEvents(true);
        }
        // Event 1024 fires even when data was null and the lists were just cleared.
        fireEvent(1024, null);
    }

    /**
     * Check if the server sync operation is complete. If so, we set the flag
     * and send the event.
     */
    @Override
    public void checkServerSyncComplete() {
        // A non-posting check, so when all groups are ready the store is also marked loaded and
        // the sync event is sent directly.
        checkSynced(false);
    }

    @Override
    public GGroup createGroup(String name, String visibility, String password) {
        // Returns null when the manager is not started or the name cannot be normalized.
        if (m_briroto != null) {
            String groupId = TicketInvite.normalizeGroupName(name, true);
            if (groupId != null) {
                // An existing group (matched by id, or owned tag matched by name) is returned as
                // is, without a new create request.
                GGroupPrivate existing = (GGroupPrivate) findGroupByGroupId(groupId);
                if (existing != null) {
                    return existing;
                }
                GroupImpl group = new GroupImpl();
                group.setId(groupId);
                // The name is the normalized id until the server response supplies a name.
                group.setName(groupId);
                group.setState(2);
                // The group is inserted and saved in state 2 before the request goes out, so a
                // failure has a group to remove.
                insertGroup(group, true);
                GServerPost serverPost = m_briroto.getServerPost();
                GroupManagerImpl manager = Helpers.wrapThis(this);
                GroupCallbackDispatcher handler = new GroupCallbackDispatcher(1);
                handler.m_owner = manager;
                handler.m_context = group;
                serverPost.invokeEndpoint(new CreateGroupRequest(handler, groupId, visibility, password), true);
                return group;
            }
        }
        return null;
    }

    @Override
    public void createInvite(GGroupPrivate group, GInvitePrivate invite) {
        invite.applyBrand(m_briroto.getBrand());
        CreateInviteEndpoint req = new CreateInviteEndpoint(m_briroto, group, invite);
        m_serverPost.invokeEndpoint(req, true);
    }

    /**
     * Returns the storage object for defined routes.
     *
     * @return  The defined route storage object.
     */
    @Override
    public GDefinedRouteStorage getDefinedRouteStorage() {
        return m_routeStorage;
    }

    /**
     * Constructs a new group object, if not already existing, and send the group request.
     *
     * @param name  The name of the group to add.
     *
     * @return  A group object for the requested name.
     */
    @Override
    public GGroup viewGroup(String name)  {
        // Returns null when stopped or when the name normalizes to null; otherwise the existing or
        // newly requested group.
        GGroup group = getOrCreateGroup(name, true);
        if (null == group) {
            return null;
        }

        return group;
    }

    /**
     * Kicks off the request to fetch the group info.
     *
     * @param group The group object to use for fetching the info.
     */
    @Override
    public void viewGroup(GGroupPrivate group) {
        GServerPost post = m_briroto.getServerPost();

        GroupManagerImpl handler = Helpers.wrapThis(this);
        // The response is routed to updateGroup for this group, which merges its members and
        // moves it from state 2 to 4.
        SwitchingHandler switchHandler = new SwitchingHandler(1);
        switchHandler.m_owner = handler;
        switchHandler.m_group = group;
        post.invokeEndpoint(new GroupInfoRequest(switchHandler, group), true);
    }

    /**
     * Is there a group object being tracked with a ready state and an id.
     *
     * return  Whether there is an active group.
     */
    @Override
    public boolean anyActive() {
        // m_groups includes the own group, so it counts if it is ready and has an id.
        return hasActiveGroup(m_groups.elements());
    }

    /**
     * Stops all group tracking operations and shuts down the group manager.
     */
    @Override
    public void stop() {
        // Tracking counts are dropped first so removeGroupInternal has nothing left to release.
        m_trackingRegistry.clear();

        // Cleanly remove all groups (will in turn stop the tracking of the participants).
        while (m_groups.size() > 0) {
            // save is false so shutdown does not overwrite the stored list with an empty one. Each
            // removal shrinks the vector, so index 0 is always the next group. Removed groups get
            // a null Briroto, which makes late responses be ignored.
            removeGroupInternal((GGroupPrivate) m_groups.elementAt(0), false);
        }

        m_groupStorage.stop();
        m_routeStorage.stop();
        m_sink.removeAllListeners();
        m_serverPost = null;
        // m_briroto is cleared last because the removal events above still pass it to listeners.
        m_briroto = null;
    }

    /**
     * Adds the event listener so the consumer can know about events object
     * state changes that occur in the future.
     *
     * @param listener event listener.
     *
     * @return true if successfully added/registered.
     */
    @Override
    public boolean addListener(GEventListener listener) {
        return m_sink.addListener(listener);
    }

    /**
     * Removes an existing event handler.
     *
     * @param listener Event listener to remove.
     *
     * @return true if successfully removed.
     */
    @Override
    public boolean removeListener(GEventListener listener) {
        return m_sink.removeListener(listener);
    }

    /**
     * Starts the group manager, loads the stored groups and requests the owned groups.
     *
     * @param briroto   The owning Briroto instance.
     */
    @Override
    public void start(GBrirotoPrivate briroto) {
        // start must run before any other call that uses m_briroto or m_serverPost.
        m_briroto = briroto;
        m_serverPost = briroto.getServerPost();

        // The file name must match the one used by deleteStoredGroups.
        m_groupStorage.startFromBriroto(briroto, null, Helpers.staticString("groups_v2"));

        m_routeStorage.start(briroto);

        // m_ownGroup is assigned before insertGroup so the insert skips the sync check and the
        // group lands at index 0. save is false, so storing is left to later inserts.
        m_ownGroup = new LocalGroup();
        insertGroup(m_ownGroup, false);

        // Now load any stored group data.
        GPrimitive primitive = m_groupStorage.load();
        // With nothing stored there is nothing to wait for, so both loaded flags are set and the
        // sync event (detail 32) is sent at once.
        if (null == primitive) {
            m_groupsLoaded = true;
            m_storeLoaded = true;
            eventsOccurred(m_briroto, 9, 32, null);
        } else {
            // Get the array of groups.
            GPrimitive groups = primitive.get(Helpers.staticString("groups"));
            if (null != groups) {
                int groupCount = groups.size();
                for (int i = 0; i < groupCount; i++) {
                    GPrimitive item = groups.get(i);
                    // The decoded group only supplies its id. getOrCreateGroup builds a fresh
                    // group in state 2 and requests its info, and save is false so loading does
                    // not rewrite the file.
                    GroupImpl group = new GroupImpl();
                    group.decode(item);
                    getOrCreateGroup(group.getId(), false);
                }
            }
        }
        // Owned tags are requested on every start whether or not stored groups existed.
        refreshOwnedGroups();
    }

    /**
     * Start tracking.
     *
     * @return A positive value if successfully started, 0 on failure.
     */
    @Override
    public int startTracking(GGroup group) {
        int result = 0;
        if (null != m_briroto) {
            // The returned count is the new reference count for this group; it is 1 on the first
            // registration.
            int count = m_trackingRegistry.add(group);
            ((GGroupPrivate)group).startTracking(count);
            // Only the first registration of a server group schedules a post, in 5 * 1000 (5000),
            // so the first member list arrives soon; the own group needs none.
            if ((1 == count) && (group != m_ownGroup)) {
                // We need to post soon to get the first list.
                GServerPost serverPost = m_serverPost;
                if (null != serverPost) {
                    serverPost.doPost(5 * 1000);
                }
            }
            // Returns 0 when the manager is not started, otherwise the tracking count.
            result = count;
        }
        return result;
    }

    /**
     * Starts tracking all groups and owned tags.
     */
    @Override
    public void startTrackingAll() {
        // Each call adds one tracking reference, so a matching stopTrackingAll(false) is needed to
        // undo it.
        int it = 0;
        int count = m_groups.size();
        while (it < count) {
            startTracking(m_groups.at(it));
            it++;
        }

        it = 0;
        count = m_ownedTags.size();
        while (it < count) {
            startTracking(m_ownedTags.at(it));
            it++;
        }
    }

    /**
     * Stop tracking.
     * Each call to stopTracking will decrement the internal counters. When the counter reaches 0, tracking is stopped.
     *
     * @return The current tracking counter. If the counter is 0, the group has successfully stopped tracking.
     *         This can be used in a while loop to ensure tracking is shutdown (i.e. while (group.stopTracking() > 0) {});
     */
    @Override
    public int stopTracking(GGroup group) {
        int result = 0;
        if (null != m_briroto) {
            // The group is told the remaining count; 0 means tracking has fully stopped.
            int count = m_trackingRegistry.remove(group);
            ((GGroupPrivate)group).stopTracking(count);
            result = count;
        }
        return result;
    }

    /**
     * Stops tracking all groups and owned tags.
     *
     * @param forceStop  Whether tracking should be fully stopped
     */
    @Override
    public void stopTrackingAll(boolean forceStop) {
        int it = 0;
        int count = m_groups.size();
        while (it < count) {
            GGroup group = m_groups.at(it);
            if (forceStop) {
                // stopTracking returns 0 once the count is exhausted or the manager is stopped,
                // which ends this loop.
                while (stopTracking(group) > 0) {}
            } else {
                stopTracking(group);
            }
            it++;
        }

        it = 0;
        count = m_ownedTags.size();
        while (it < count) {
            GGroup group = m_ownedTags.at(it);
            if (forceStop) {
                while (stopTracking(group) > 0) {}
            } else {
                stopTracking(group);
            }
            it++;
        }
    }

    /**
     * Associate a user specified context object with an integer tag in the manager.
     * This can be used to store contextual information bound to objects processing
     * event notifications and is callback handlers.
     * <p/>
     * For example, if an Activity is registered to receive events from the account
     * manager, the activity can associate some internal state with the account
     * manager to manage processing of events.
     *
     * @param tag Tag to associate context with.
     * @param context Object representing the context.
     */
    @Override
    public void associateContext(long tag, Object context) {
        m_sink.associateContext(tag, context);
    }

    /**
     * Get the context bound to the specified integer tag from the manager.
     *
     * @param tag Tag to retrieve context from.
     *
     * @return Object specified with associateContext, or null if not present.
     */
    @Override
    public Object getContext(long tag) {
        return m_sink.getContext(tag);
    }

    /**
     * Check if the manager contains a context associated with the specified tag.
     *
     * @param tag Tag to check.
     *
     * @return True if a context is present for the tag provided, false otherwise.
     */
    @Override
    public boolean hasContext(long tag) {
        return m_sink.hasContext(tag);
    }

    /**
     * Remove the context from the manager for the specified tag.
     *
     * @param tag Tag to remove.
     */
    @Override
    public void clearContext(long tag) {
        m_sink.clearContext(tag);
    }

    /**
     * Get a list of all context keys set in this manager.
     *
     * @return Enumerator list of keys.
     */
    @Override
    public Enumeration<Long> getContextKeys() {
        return m_sink.getContextKeys();
    }

    /**
     * Derive a new event sink using the context owned by this object.
     * The new event sink will automatically fire off events that it
     * inherits from this sink.
     *
     * @param sink Derivation target sink.
     */
    @Override
    public void deriveContext(GEventSink sink) {
        m_sink.deriveContext(sink);
    }

    @Override
    public void refreshOwnedGroups() {
        GroupManagerImpl manager = Helpers.wrapThis(this);
        SinkDispatcher callback = new SinkDispatcher(2);
        callback.sink = manager;
        TagsSelfRequest request = new TagsSelfRequest(callback);
        m_briroto.getServerPost().invokeEndpoint(request, true);
    }

    @Override
    public void refreshGroupStats(GGroup group) {
        GGroupPrivate groupPrivate = (GGroupPrivate) group;
        GroupManagerImpl manager = Helpers.wrapThis(this);
        SwitchingHandler switchHandler = new SwitchingHandler(0);
        switchHandler.m_owner = manager;
        switchHandler.m_group = groupPrivate;
        GroupInfoRequest request = new GroupInfoRequest(switchHandler, groupPrivate);
        m_briroto.getServerPost().invokeEndpoint(request, true);
    }

    @Override
    public void deleteRoute(GDefinedRoute route) {
        // Routes are deleted through the first owned tag; with none, failure event 524288 fires
        // and no request is sent.
        if ((null == m_ownedTags) || (m_ownedTags.size() < 1)) {
            fireEvent(524288, null);
            return;
        }

        GGroupPrivate group = (GGroupPrivate)m_ownedTags.at(0);
        String name = route.getName();
        GroupManagerImpl manager = Helpers.wrapThis(this);
        MessageDispatcher onDeleted = new MessageDispatcher(1);
        onDeleted.owner = manager;
        // The route name travels with the callback so onRouteDeleted knows which entries to drop.
        onDeleted.text = name;
        GroupRouteRequest endpoint = new GroupRouteRequest(onDeleted, group, name);
        m_briroto.getServerPost().invokeEndpoint(endpoint, true);
    }

    @Override
    public GArray<GDefinedRoute> getAllDefinedRoutes() {
        // Returns the internal vector itself; applyOwnedTags clears and refills it.
        return m_definedRoutes;
    }

    @Override
    public GArray<String> getImagePaths() {
        return m_imagePaths;
    }

    @Override
    public GArray<GDefinedRoute> getDefinedRoutes() {

        // Only routes with more than one place. Routes with no places appear in neither this list
        // nor getDefinedPOIs.
        GVector<GDefinedRoute> routes = new GVector<GDefinedRoute>();
        int count = m_definedRoutes.size();
        for (int i = 0; i < count; ++i){
            GDefinedRoute route = m_definedRoutes.elementAt(i);
            // if route has more than one point add to routes
            if (route.getPlaces().length() > 1) {
                routes.addElement(route);
            }
        }

        return routes;
    }

    @Override
    public GArray<GDefinedRoute> getDefinedPOIs() {

        // Only routes with exactly one place are treated as points of interest.
        GVector<GDefinedRoute> singlePoints = new GVector<GDefinedRoute>();
        int count = m_definedRoutes.size();
        for (int i = 0; i < count; ++i){
            GDefinedRoute point = m_definedRoutes.elementAt(i);
            // if route has one point add to singlePoints
            if (point.getPlaces().length() == 1) {
                singlePoints.addElement(point);
            }
        }

        return singlePoints;
    }

    @Override
    public GArray<GGroup> getOwnedTags() {
        // Returns the internal vector itself; applyOwnedTags clears and refills it.
        return m_ownedTags;
    }

    @Override
    public GArray<GGroup> getGroups() {
        // Returns the internal vector itself, including the own group at index 0.
        return m_groups;
    }

    /**
     * Gets the current list of event listeners registered with this object.
     *
     * @return  The list of registered event listeners.
     */
    @Override
    public GArray<GEventListener> getListeners() {
        return m_sink.getListeners();
    }

    /**
     * Returns the currently tracked groups.
     *
     * @return  The tracked group list.
     */
    @Override
    public Enumeration<GGroup> getTracking() {
        return m_trackingRegistry.keys();
    }

    /**
     * Gets whether the groups have been loaded and synced with the server.
     *
     * @return  Whether loading is completed.
     */
    @Override
    public boolean isSynced() {
        // Both server groups and the store must be loaded; either flag alone is not enough.
        return m_groupsLoaded && m_storeLoaded;
    }

    /**
     * Checks to see if the specified group is currently being tracked.
     *
     * @param group     The group to check.
     *
     * @return  Whether or not the group is being tracked.
     */
    @Override
    public boolean isTracking(GGroup group) {
        // A count of 0 (never started or fully stopped) means not tracking.
        return (0 != m_trackingRegistry.getCount(group));
    }

    @Override
    public boolean isValidGroup(String name) {
        // validateGroupName returns 0 for a valid name and an error code otherwise.
        return validateGroupName(name) == 0;
    }

    /**
     * Marks the stored groups as being loaded.
     */
    public void markStoreLoaded() {
        m_storeLoaded = true;
    }

    @Override
    public void groupEvents(GGroupPrivate group) {
        GroupEventsRequest req = new GroupEventsRequest(m_briroto, group);
        m_serverPost.invokeEndpoint(req, true);
    }

    /**
     * Check that name is a valid group name.
     *
     * @param name      The group name to validate.
     *
     * @return 0 if success, otherwise an error code.
     */
    @Override
    public int validateGroupName(String name) {
        return TicketInvite.validateGroupName(name);
    }

    /**
     * Removes a pre-existing group.
     *
     * @param group     The group object to remove.
     */
    @Override
    public void removeGroup(GGroupPrivate group) {
        removeGroupInternal(group, true);
    }

    @Override
    public void createPremiumGroup(String name, String store, String productId, String subscriptionGroupId, String transactionId, String visibility, String threshold) {
        // send the tag reserve confirmation request
        GroupManagerImpl manager = Helpers.wrapThis(this);
        MessageDispatcher callback = new MessageDispatcher(0);
        callback.owner = manager;
        // The subscription group id is carried to the callback so addCreatedTag can store it on
        // the new tag.
        callback.text = subscriptionGroupId;
        TagReserveConfirmRequest request = new TagReserveConfirmRequest(callback, name, store, productId, subscriptionGroupId, transactionId, visibility, threshold);
        m_briroto.getServerPost().invokeEndpoint(request, true);
    }

    @Override
    public void saveTagImage(GGroupPrivate ownedTag, String type, String data, String name) {
        GroupManagerImpl manager = Helpers.wrapThis(this);
        GroupActionCallback callback = new GroupActionCallback(2);
        callback.owner = manager;
        callback.group = ownedTag;
        callback.groupId = name;
        GroupImageRequest request = new GroupImageRequest(callback, ownedTag, type, data, name);
        m_briroto.getServerPost().invokeEndpoint(request, true);
    }

    @Override
    public void reservePremiumGroup(String productId) {
        // send the tag reserve request
        GroupManagerImpl manager = Helpers.wrapThis(this);
        MessageDispatcher callback = new MessageDispatcher(2);
        callback.owner = manager;
        callback.text = productId;
        TagReserveRequest request = new TagReserveRequest(callback, productId);
        m_briroto.getServerPost().invokeEndpoint(request, true);
    }

    @Override
    public void updatePremiumGroupPassword(GGroupPrivate group, String newPassword) {
        GroupManagerImpl manager = Helpers.wrapThis(this);
        // A null or empty password clears the tag's password flag.
        boolean hasPassword = !Helpers.isEmpty(newPassword);
        GroupPasswordListener listener = new GroupPasswordListener();
        listener.owner = manager;
        listener.group = group;
        listener.hasPassword = hasPassword;
        TagPasswordRequest endpoint = new TagPasswordRequest(listener, group, newPassword);
        m_briroto.getServerPost().invokeEndpoint(endpoint, true);
    }

    @Override
    public void removePremiumGroupMember(GGroupPrivate group, String userId) {
        GroupManagerImpl manager = Helpers.wrapThis(this);
        GroupActionCallback callback = new GroupActionCallback(1);
        callback.owner = manager;
        callback.group = group;
        callback.groupId = userId;
        GroupMemberDeleteRequest request = new GroupMemberDeleteRequest(callback, group, userId);
        m_briroto.getServerPost().invokeEndpoint(request, true);
    }

    @Override
    public void removePremiumGroupMemberInvite(GGroupPrivate group, String inviteCode) {
        // send the group invite request
        GroupManagerImpl manager = Helpers.wrapThis(this);
        GroupActionCallback listener = new GroupActionCallback(0);
        listener.owner = manager;
        listener.group = group;
        listener.groupId = inviteCode;
        GroupInviteRequest request = new GroupInviteRequest(listener, group, inviteCode);
        m_briroto.getServerPost().invokeEndpoint(request, true);
    }

    @Override
    public void saveRoute(GGroupPrivate group, GArray<GLocation> locations, GArray<GPlace> places, String name) {
        // create a json route from data
        RouteDetails details = new GeoJsonRoute();
        details.setRoute(locations);
        details.setPlaces(places);
        GPrimitive data = details.toPrimitive();

        // send the save route job
        SwitchingHandler callback = new SwitchingHandler(Helpers.wrapThis(this), group);
        TagRouteJob job = new TagRouteJob(callback, group, name, data);
        m_briroto.getServerPost().invokeEndpoint(job, true);
    }

    @Override
    public void saveRoute(GArray<GLocation> locations, GArray<GPlace> places, String name) {
        // Routes are saved through the first owned tag; with none, failure event 8192 fires and no
        // request is sent.
        if ((null == m_ownedTags) || (m_ownedTags.size() < 1)) {
            fireEvent(8192, null);
            return;
        }

        GGroupPrivate group = (GGroupPrivate)m_ownedTags.at(0);

        // create a json route from data
        RouteDetails details = new GeoJsonRoute();
        details.setRoute(locations);
        details.setPlaces(places);
        GPrimitive data = details.toPrimitive();

        // send the save route job
        SwitchingHandler callback = new SwitchingHandler(Helpers.wrapThis(this), null);
        TagRouteJob job = new TagRouteJob(callback, group, name, data);
        m_briroto.getServerPost().invokeEndpoint(job, true);
    }

    /**
     * Saves the updated local branding configuration for the group to the server.
     *
     * @param group     The group object with data to push to the service.
     */
    @Override
    public void saveBranding(GGroupPrivate group) {
        GroupManagerImpl handler = Helpers.wrapThis(this);
        SwitchingHandler switchHandler = new SwitchingHandler(2);
        switchHandler.m_owner = handler;
        switchHandler.m_group = group;
        GroupConfigJob req = new GroupConfigJob(switchHandler, group);
        m_briroto.getServerPost().invokeEndpoint(req, true);
    }

    /**
     * Checks to see if a group exists for the specified group ID and returns the proper object if it
     * does.
     *
     * @param groupId  The ID of the group to look up.
     *
     * @return  The group object if found, otherwise returns null if no object exists.
     */
    @Override
    public GGroup findGroupByGroupId(String groupId) {

        // A null or empty id never matches, even against groups without an id.
        if (Helpers.isEmpty(groupId)) {
            return null;
        }

        // Check groups.
        int it = 0;
        // Viewed groups are matched by id, and checked before owned tags.
        int count = m_groups.size();
        GGroup group;
        String temp;
        while (it < count) {
            // Get the group.
            group = m_groups.at(it);

            // Compare the group id.
            temp = group.getId();
            if (!Helpers.isEmpty(temp)) {
                // Comparison ignores case, so "Test" and "test" are the same group.
                if (groupId.equalsIgnoreCase(temp)) {
                    return group;
                }
            }

            // Next!
            ++it;
        }

        // Check owned tags
        it = 0;
        // Owned tags are matched by name, not by id.
        count = m_ownedTags.size();
        while (it < count) {
            // Get the group.
            group = m_ownedTags.at(it);

            // Compare the tag name.
            temp = group.getName();
            if (!Helpers.isEmpty(temp)) {
                if (groupId.equalsIgnoreCase(temp)) {
                    return group;
                }
            }

            // Next!
            ++it;
        }

        // We didn't find the group.
        return null;
    }

    /**
     * Handle all events that occur on this sink.
     *
     * @param event     Current event type.
     * @param detail    Detail code for event.
     * @param extra     Additional event specific data.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int event, int detail, Object extra) {
        // Events are sent with this manager as the source and reach listeners synchronously;
        // postEvent is the deferred path.
        m_sink.eventsOccurred(Helpers.wrapThis(this), briroto, event, detail, extra);
    }

    public static void handleStats(GroupManagerImpl manager, GPrimitive data, GGroupPrivate group) {
        manager.applyStats(data, group);
    }

    public static void handleMemberCleared(GroupManagerImpl manager, GGroupPrivate group, String userId) {
        manager.clearMember(group, userId);
    }

    public static void handleGroupDeleted(GroupManagerImpl manager, String groupId, GGroupPrivate group) {
        manager.removeDeletedGroup(groupId, group);
    }

    public static void handleTagCreated(GroupManagerImpl manager, GPrimitive data, String subscriptionGroupId) {
        manager.addCreatedTag(data, subscriptionGroupId);
    }

    /**
     * Removes a pre-existing group.
     *
     * @param group     The group object to remove.
     * @param save      Whether this will save the groups to file.
     */
    public void removeGroupInternal(GGroupPrivate group, boolean save) {
        // Attempt to remove from the vector.
        boolean removed = m_groups.removeElement(group);

        // Also stop watching.
        while (m_trackingRegistry.getCount(group) > 0) {
            group.stopTracking(m_trackingRegistry.remove(group));
        }

        // And tell ourselves we've been removed
        if (removed) {
            // Save, sync check and removed event (detail 8) only happen when the group really was
            // in the list.
            if (save) {
                saveGroups();
            }
            // A null Briroto marks the group as removed; applyGroupInfo and updateGroup then
            // ignore late responses for it.
            group.setBriroto(null);
            checkServerSyncComplete();
            eventsOccurred(m_briroto, 9, 8, group);
        }
    }

    /**
     * Marks the group as stopped, removes it and notifies it with the failure detail.
     *
     * @param groupId   The group id/name to use
     * @param group     The group object to remove.
     */
    public final void removeFailedGroup(String groupId, GGroupPrivate group) {
        // State 1 is set before removal, and the group is notified only after it has left the
        // manager (failure detail 1).
        group.setState(1);
        removeGroup(group);
        group.eventsOccurred(m_briroto, 10, 1, group);
    }

    /**
     * Checks whether all groups are ready and, if so, marks the groups as loaded and sends the sync event.
     *
     * @param post  Whether the event is posted to the handler instead of being sent directly.
     */
    public void checkSynced(boolean post) {
        // Runs only until the groups are first loaded; later calls do nothing.
        if (!m_groupsLoaded) {
            int count = m_groups.size();
            // The own group at index 0 is skipped.
            for (int i = 1; i < count; i++) {
                // Any server group not yet in state 4 defers sync until a later check.
                if (m_groups.elementAt(i).getState() != 4) {
                    return;
                }
            }
            m_groupsLoaded = true;
            // The posted path sends the sync event later on the handler and leaves m_storeLoaded
            // unchanged. The direct path marks the store loaded before sending.
            if (post) {
                postEvent(9, 32, null);
                return;
            }
            markStoreLoaded();
            eventsOccurred(m_briroto, 9, 32, null);
            return;
        }
    }

    public static void handleGroupFailed(GroupManagerImpl manager, String groupId, GGroupPrivate group) {
        manager.removeFailedGroup(groupId, group);
    }

    public static void handleRouteDeleted(GroupManagerImpl manager, GPrimitive data, String name) {
        manager.onRouteDeleted(data, name);
    }

    public static void handleBrandImage(GroupManagerImpl manager, GPrimitive data, GGroupPrivate group, String type) {
        manager.applyBrandImage(data, group, type);
    }

    public static void handleMemberRemoved(GroupManagerImpl manager, GGroupPrivate group, String userId) {
        manager.removeMemberByUserId(group, userId);
    }

    public static void handleOwnedTags(GroupManagerImpl manager, GPrimitive data) {
        manager.applyOwnedTags(data);
    }

    public static void handleEvent(GroupManagerImpl manager, int detail, Object extra) {
        manager.fireEvent(detail, extra);
    }

    public static void handlePremiumMembers(GroupManagerImpl manager, GPrimitive data, GGroup group) {
        manager.applyPremiumMembers(data, group);
    }

    /**
     * Processes the view stats response and updates the corresponding group if it is valid
     *
     * @param group     The group object that will get the data.
     * @param data      The response data container.
     */
    public final void applyViewStats(GPrimitive data, GGroupPrivate group) {
        // A null response is ignored without an event.
        if (null != data) {
            group.setViewStats(data);
            eventsOccurred(m_briroto, 9, 67108864, null);
        }
    }

    /**
     * Returns an existing group for the name, or adds a new one and requests its info.
     *
     * @param name  The group name.
     * @param save  Whether the groups are saved to file when a group is added.
     */
    public GGroup getOrCreateGroup(String name, boolean save) {
        // Returns null when stopped or when the name normalizes to null.
        if (null == m_briroto) {
            return null;
        }

        // Normalize the group name before proceeding
        name = TicketInvite.normalizeGroupName(name, true);
        if (null == name) {
            return null;
        }

        // Check if we can use an older instance.
        GGroupPrivate group = (GGroupPrivate) findGroupByGroupId(name);
        if (null != group) {
            return group;
        }

        // No group found so create a new one and request its info.
        GGroupPrivate newGroup = new GroupImpl();
        newGroup.setId(name);
        newGroup.setName(name);
        newGroup.setState(2);

        // Inserting first means removeSameNamedGroups has already dropped groups sharing the base
        // name. Example: inserting "test{2}" removes "test{1}".
        insertGroup(newGroup, save);

        // The info request is sent after insertion, so the response finds the group attached to
        // Briroto.
        viewGroup(newGroup);

        return newGroup;
    }

    public static void handleGroupEvents(GroupManagerImpl manager, GPrimitive data, GGroupPrivate group) {
        manager.notifyGroupUpdated(data, group);
    }

    /**
     * Removes the tracking member associated with the user id from the provided group.
     *
     * @param group     The group object with the tracking member to remove
     * @param userId    The user id associated with the tracking member to remove
     */
    public final void removeMemberByUserId(GGroupPrivate group, String userId) {
        // Find the associated presence object
        GGroupMemberPrivate member = (GGroupMemberPrivate)group.findMemberByUserId(userId);

        // Remove the tracking member
        group.removeMember(member);
    }

    /**
     * Determines if any groups in the enumerator list are active by checking their state.
     *
     * @param iter  The iterator to use to check for active groups.
     *
     * @return  Whether there are any active groups.
     */
    public final boolean hasActiveGroup(Enumeration<GGroup> iter) {
        // Active means ready (state 4) with a non-null id; a ready group without an id does not
        // count.
        while (iter.hasMoreElements()) {
            GGroup group = iter.nextElement();
            if (4 == group.getState() && null != group.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static helper to delete the file from storage.
     *
     * @param dir   The directory object to store in.
     * @param path  The path prefix to use when storing.
     */
    public static void deleteStoredGroups(GDirectory dir, String path) {
        // Must use the same file name as start, or the stored list would survive deletion.
        dir.deleteFile(FileStorageUnit.buildFileName(path, Helpers.staticString("groups_v2")));
    }

    /**
     * Inserts a group into the manager. Will remove any groups with the same base name first.
     *
     * @param group     The group object to add.
     * @param save      Whether this will save the groups to file.
     */
    public void insertGroup(GGroupPrivate group, boolean save) {
        // Any group with the same base name, including one with the same name, is removed and
        // saved before the new one is appended.
        removeSameNamedGroups(group);

        m_groups.addElement(group);
        // The Briroto is attached before the added event (detail 4) so listeners see a live group.
        group.setBriroto(m_briroto);
        if (save) {
            saveGroups();
        }

        // The own group is skipped because checkSynced ignores index 0 anyway.
        if (group != m_ownGroup) {
            checkServerSyncComplete();
        }
        eventsOccurred(m_briroto, 9, 4, group);
    }

    /**
     * Safely removes all groups with base name to prepare to insert the specified group as it will need
     * different renaming logic
     *
     * @param group     The group object that will have duplicates removed.
     */
    public final void removeSameNamedGroups(GGroupPrivate group) {
        String groupName = baseName(group.getName());
        // Iterates from the end because removeGroup shrinks m_groups; forward iteration would skip
        // the element after each removal.
        int it = m_groups.size() - 1;
        while (it >= 0)
        {
            GGroup temp = m_groups.at(it);
            if (Helpers.safeEquals(baseName(temp.getName()), groupName))
            {
                // This goes through removeGroup, so each match also saves the group list and sends
                // a removed event.
                removeGroup((GGroupPrivate)temp);
            }
            --it;
        }
    }

    /**
     * Marks the group as stopped, removes it and notifies it that it was deleted.
     *
     * @param groupId   The group id/name to use
     * @param group     The group object to remove.
     */
    public final void removeDeletedGroup(String groupId, GGroupPrivate group) {
        // Same order as removeFailedGroup, but the group is notified with detail 2097152.
        group.setState(1);
        removeGroup(group);
        group.eventsOccurred(m_briroto, 10, 2097152, group);
    }

    /**
     * Processes the group premium member response and updates the corresponding group if it is valid.
     *
     * @param data  The response data container.
     * @param group The group receiving the members.
     */
    public final void applyPremiumMembers(GPrimitive data, GGroup group) {
        GGroupPrivate grp = (GGroupPrivate)group;
        GArray<GPrimitive> members = data.getArray();
        // A response without an array leaves members unchanged, but event 16777216 still fires.
        if (null != members) {
            // Build a new list from the members in the primitive
            GVector<GGroupMemberPrivate> list = new GVector<GGroupMemberPrivate>();
            int et = 0;
            int ec = members.length();
            while (et < ec) {
                // Get the member
                GPrimitive member = members.at(et++);
                String id = member.getString(Helpers.staticString("id"));
                String invite = member.getString(Helpers.staticString("invite"));

                // Get the private member
                GGroupMemberPrivate groupMember = new GroupMemberImpl();
                groupMember.setUserId(id);
                groupMember.setInviteCode(invite);
                // Members built here are flagged premium, unlike those merged by updateGroup.
                groupMember.setIsPremiumMember(true);

                // Add it to the list
                list.addElement(groupMember);
            }

            grp.mergeMembers(list);
        }
        fireEvent(16777216, group);
    }

    /**
     * Processes the group stats response and updates the corresponding group if it is valid
     *
     * @param group     The group object that will get the data.
     * @param data      The response data container.
     */
    public final void applyStats(GPrimitive data, GGroupPrivate group) {
        // A null response is ignored without an event.
        if (null != data) {
            group.setStats(data);
            eventsOccurred(m_briroto, 9, 134217728, null);
        }
    }

    public static void handleGroupUpdate(GroupManagerImpl manager, GPrimitive data, GGroupPrivate group) {
        manager.updateGroup(data, group);
    }

    /**
     * Processes the group brand image response and updates the corresponding group and configuration if it is valid
     *
     * @param group     The group object that will get the data.
     * @param data      The response data container.
     * @param type      The type of brand image saved
     */
    public final void applyBrandImage(GPrimitive data, GGroupPrivate group, String type) {
        if (null != data) {
            // Apply the updated image to group config
            String path = data.getString(Helpers.staticString("location"));
            // Only logo, avatar and ad types update the branding; any other type changes nothing.
            GGroupBrandingPrivate branding = (GGroupBrandingPrivate)group.getBranding();
            if (Helpers.safeEquals(type, BrirotoConstants.TAG_IMAGE_TYPE_LOGO())) {
                branding.setLogoPath(path);
            } else if (Helpers.safeEquals(type, BrirotoConstants.TAG_IMAGE_TYPE_AVATAR())) {
                branding.setAvatarPath(path);
            }else if (Helpers.safeEquals(type, BrirotoConstants.TAG_IMAGE_TYPE_AD())) {
                branding.setAdPath(path);
            }
        }

        // Notify that the tag was updated
        fireEvent(65536, type);
    }

    /**
     * Clears the tracking member associated with the user id from the provided group.
     *
     * @param group     The group object with the tracking member to clear
     * @param userId    The user id associated with the tracking member to clear
     */
    public final void clearMember(GGroupPrivate group, String userId) {
        // Find the associated presence object
        GGroupMemberPrivate member = (GGroupMemberPrivate)group.findMemberByUserId(userId);

        // Clear the presence object without data
        group.mergeMember(member, (String) null);
    }

    /**
     * Posts the notification to the Briroto handler so listeners run later, outside the caller's
     * stack. Requires a started manager because m_briroto is dereferenced.
     */
    public final void postEvent(int evt, int detail, GCommon extra) {
        // Create the event notification
        GEventListener listener = Helpers.wrapThis(this);
        EventNotification notification = new EventNotification(listener, evt, detail, extra);

        // Get the handler
        GHandler handler = m_briroto.getHandler();

        // Post the notification
        GBrirotoPrivate brirotoStateKeeper = m_briroto;
        GroupManagerImpl groupManagerStateKeeper = Helpers.wrapThis(this);
        // The task holds the Briroto and this manager so both are still available when the handler
        // runs it.
        StateSyncTask syncTask = new StateSyncTask(1);
        syncTask.briroto = brirotoStateKeeper;
        syncTask.service = notification;
        syncTask.helper = groupManagerStateKeeper;
        handler.post(syncTask);
    }

    public static void handleGroupInfo(GroupManagerImpl manager, GPrimitive data, GGroupPrivate group) {
        manager.applyGroupInfo(data, group);
    }

    // Throw the event all tidied up and ready for processing.
    public final void fireEvent(int detail, Object extra) {
        // Every manager notification uses event type 9; only the detail code and extra vary.
        eventsOccurred(m_briroto, 9, detail, extra);
    }

    public static void handleViewStats(GroupManagerImpl manager, GPrimitive data, GGroupPrivate group) {
        manager.applyViewStats(data, group);
    }

    // Extract a name from something like test{444} or just return the name.
    public final String baseName(String name) {
        // Null stays null. A name starting with '{' yields an empty base name, so such names share
        // one base.
        if (null != name) {
            int it = name.indexOf('{');
            if (it >= 0) {
                // Example: "test{444}" becomes "test"; "test" is returned unchanged.
                return Helpers.substrend(name, 0, it);
            }
        }
        return name;
    }

    /**
     * Processes the group info response and updates the corresponding group if it is valid
     *
     * @param group     The group object that will get the data.
     * @param data      The response data container.
     */
    public final void applyGroupInfo(GPrimitive data, GGroupPrivate group) {
        // Ignore when the group has been cleaned up on shutdown.
        if (null == group.getBriroto()) {
            return;
        }

        // The previous state must be read before it is overwritten with 4, or the added event
        // could never fire.
        int    replyEvents      = 0;
        int    newState         = group.getState();

        // Look for a change in state.
        if (2 == newState) {
            // The group was just created so mark as added.
            replyEvents = 1048576;
        }

        // Update the state.
        newState = 4;

        // Set the next event value immediately so further requests are correct.
        long next = data.getLong(Helpers.staticString("events"));
        // Stores one past the server's latest event number. Example: "events" of 17 sets next to
        // 18.
        group.setEventsNext(next + 1);

        // Retrieve the name and update it if present.
        String temp = data.getString(Helpers.staticString("name"));
        if (!Helpers.isEmpty(temp)) {
            // Update the name.
            group.setName(temp);
        }

        // Mark the group as ready.
        group.setState(newState);

        // Send events.
        if (0 != replyEvents) {
            // Detail 1048576 is sent only on the first response for a group still in state 2.
            group.eventsOccurred(m_briroto, 10, replyEvents, group);
        }
    }

    public static void handleRouteSaved(GroupManagerImpl manager, GPrimitive data, GGroupPrivate group) {
        manager.onRouteSaved(data, group);
    }

    /**
     * Processes the group info response and updates the corresponding group if it is valid
     *
     * @param group     The group object that will get the data.
     * @param data      The response data container.
     */
    public final void updateGroup(GPrimitive data, GGroupPrivate group) {
        // Ignore when the group has been cleaned up on shutdown.
        if (null == group.getBriroto()) {
            return;
        }

        // Same flow as applyGroupInfo, but the first response reports detail 256.
        int    replyEvents      = 0;
        int    newState         = group.getState();

        // Look for a change in state.
        if (2 == newState) {
            // The group was just created so mark as added.
            replyEvents = 256;
        }

        // Update the state.
        newState = 4;

        // Set the next event value immediately so further requests are correct.
        long next = data.getLong(Helpers.staticString("events"));
        group.setEventsNext(next + 1);

        // Retrieve the name and update it if present.
        String temp = data.getString(Helpers.staticString("name"));
        if (!Helpers.isEmpty(temp)) {
            // Update the name.
            group.setName(temp);
            // A non-empty name adds 0x80000 to the reply, so a name change is reported even for a
            // group that was already ready.
            replyEvents |= 0x80000;
        }

        // Update branding
        GPrimitive branding = data.get(Helpers.staticString("branding"));
        if (null != branding) {
            // Branding is read from a "branding" object nested inside "branding".
            GPrimitive brandingData = branding.get(Helpers.staticString("branding"));
            if (null != brandingData) {
                group.updateBranding(brandingData);
            }
        }

        // Update owner id
        if (data.hasKey(Helpers.staticString("user_id"))) {
            group.setOwnerId(data.getString(Helpers.staticString("user_id")));
        }

        // Update members
        GPrimitive members = data.get(Helpers.staticString("members"));
        if (null != members) {
            // Build a new list from the members in the primitive
            GVector<GGroupMemberPrivate> list = new GVector<GGroupMemberPrivate>();
            GArray<GPrimitive> mArray = members.getArray();
            int et = 0;
            int ec = mArray.length();
            while (et < ec)
            {
                // Get the member
                GPrimitive member = mArray.at(et++);

                // Get the private member
                GGroupMemberPrivate groupMember = new GroupMemberImpl();
                groupMember.setUserId(member.getString(Helpers.staticString("id")));
                groupMember.setInviteCode(member.getString(Helpers.staticString("invite")));

                // Add it to the list
                list.addElement(groupMember);
            }

            group.mergeMembers(list);
        }

        // Mark the group as ready.
        group.setState(newState);

        // Send events.
        if (0 != replyEvents) {
            group.eventsOccurred(m_briroto, 10, replyEvents, group);
        }
    }

    /**
     * Processes the group event response.
     *
     * @param group     The group object that will get the data.
     * @param data      The response data container.
     */
    public final void notifyGroupUpdated(GPrimitive data, GGroupPrivate group) {
        // The response data is not applied; listeners only learn that the group changed (detail
        // 256).
        fireEvent(256, group);
    }

    /**
     * Processes the saved route response and replaces the route in the branding of the tags and
     * in the defined routes.
     *
     * @param data      The response data container.
     * @param group     The group the route was saved for, may be null.
     */
    public final void onRouteSaved(GPrimitive data, GGroupPrivate group) {
        // A null response skips all updates, but event 4096 still fires.
        if (data != null) {
            String location = data.getString(Helpers.staticString("location"));
            // The route name is the decoded last path segment of its location.
            String routeName = Helpers.urlDecode(Helpers.substr(location, location.lastIndexOf('/') + 1));
            GDefinedRoute route = new DefinedRouteImpl(routeName, location, m_briroto);
            route.invalidateCache();
            route.load();
            // For the target group an existing route with the same path is replaced, otherwise the
            // route is added. Either way it ends up last.
            if (group != null) {
                GGroupBrandingPrivate branding = (GGroupBrandingPrivate) group.getBranding();
                GVector<GDefinedRoute> routes = (GVector) branding.getDefinedRoutesAndPois();
                int routeCount = routes.size();
                for (int i = 0; i < routeCount; i++) {
                    if (Helpers.safeEquals(routes.elementAt(i).getPath(), route.getPath())) {
                        routes.removeElementAt(i);
                        break;
                    }
                }
                routes.addElement(route);
                branding.setDefinedRoutes(routes);
            }
            int count = m_ownedTags.size();
            for (int i = 0; i < count; i++) {
                GGroup tag = m_ownedTags.elementAt(i);
                // Other tags only get the new route if they already held one with the same path.
                if (group != tag) {
                    GGroupBrandingPrivate branding = (GGroupBrandingPrivate) tag.getBranding();
                    GVector<GDefinedRoute> routes = (GVector) branding.getDefinedRoutesAndPois();
                    int routeCount = routes.size();
                    for (int j = 0; j < routeCount; j++) {
                        if (Helpers.safeEquals(routes.elementAt(j).getPath(), route.getPath())) {
                            // Removal then append moves the route to the end; the break keeps the
                            // stale routeCount from being used.
                            routes.removeElementAt(j);
                            routes.addElement(route);
                            branding.setDefinedRoutes(routes);
                            break;
                        }
                    }
                }
            }
            // Defined routes are matched by path, not name, and the new route is always appended.
            int definedCount = m_definedRoutes.size();
            for (int i = 0; i < definedCount; i++) {
                if (Helpers.safeEquals(m_definedRoutes.elementAt(i).getPath(), route.getPath())) {
                    m_definedRoutes.removeElementAt(i);
                    break;
                }
            }
            m_definedRoutes.addElement(route);
        }
        fireEvent(4096, group);
    }

    public final void saveGroups() {
        // Create the destination.
        GPrimitive data = new Primitive(2);

        int count = m_groups.length();
        // With no groups at all the "groups" key is omitted, which start treats as nothing to
        // load.
        if (count > 0) {
            GPrimitive list = new Primitive(1);
            // The own group at index 0 is not stored.
            for (int it = 1; it < count; it++) {
                GPersistable group = (GGroupPrivate)m_groups.elementAt(it);
                Primitive item = new Primitive(2);
                group.encode(item, 0);
                list.put(item);
            }
            data.put(Helpers.staticString("groups"), list);
        }

        // And write out our data.
        m_groupStorage.save(data);
    }
}
