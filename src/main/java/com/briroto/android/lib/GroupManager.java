package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Keeps the group lists. After start, _groups always holds the null group at index 0, so loops
 * that must skip it begin at 1. _pending holds requests awaiting accept or discard, and
 * _trackedGroups counts startTracking calls per group.
 */
class GroupManager implements GGroupManagerPrivate
{
    ////
    //  public interface
    ////


    /**
     *  Returns true once the groups have been synced with the server
     *  and the sync event has been delivered, false otherwise.
     *
     *  @return True if groups are in sync, false otherwise.
     */
    @Override
    public boolean isSynced()
    {
        // Both flags are needed: on the async path _syncComplete is set before the posted event
        // has actually run.
        return (_syncComplete && _syncEventDelivered);
    }


    ////
    //  GGroupManager public interface
    ////


    /**
     *  @see GGroupManager#isValidGroup(java.lang.String)
     */
    @Override
    public boolean isValidGroup(String name)
    {
        // validateGroupName returns 0 for a name that passes.
        return (0 == validateGroupName(name));
    }

    /**
     *  @see GGroupManager#validateGroupName(java.lang.String)
     */
    @Override
    public int validateGroupName(String name)
    {
        return Invite.validateGroupName(name);
    }

    /**
     *  @see GGroupManager#viewGroup(java.lang.String)
     */
    @Override
    public GGroup viewGroup(String name)
    {
        return viewGroup(name, true);
    }

    public GGroup viewGroup(String name, boolean save)
    {
        GGroupPrivate groupPriv = null;
        if (_briroto != null)
        {
            //  Group names have different rules. Use the same check routine.
            name = Invite.validateGroupName(name, true);
            // A null result rejects the name; otherwise the returned form is used as the group ID
            // and name.
            if (name != null)
            {
                //  Check if we're already following this group.
                groupPriv = (GGroupPrivate)findGroupByGroupId(name);
                // A group already in _groups with the same ID, ignoring case, is returned as it is
                // and no new view request goes out.
                if (null == groupPriv)
                {
                    //  Create a new group object.
                    groupPriv = new Group(true);
                    groupPriv.setId(name);
                    groupPriv.setName(name);
                    groupPriv.setState(2);
                    // load passes save=false here, so restoring groups does not rewrite storage
                    // once per group.
                    addGroup(groupPriv, save);

                    //  Initiate the API call.
                    viewGroup(groupPriv);
                }
            }
        }
        // Null when the manager is not started or the name is rejected.
        return groupPriv;
    }

    /**
     *  @see GGroupManager#createGroup(java.lang.String)
     */
    @Override
    public GGroup createGroup(String name)
    {
        GGroupPrivate groupPriv;
        // Without private groups enabled, nothing is created and null is returned.
        if ((null == _briroto) || !_briroto.arePrivateGroupsEnabled())
        {
            return null;
        }

        //  Create the group and add the group to the list.
        groupPriv = new Group(false);
        groupPriv.setName(name);
        groupPriv.setState(2);
        // For a non-public group, addGroup also turns on the private groups config flag.
        addGroup(groupPriv);

        //  Add ourselves.
        GGroupMemberPrivate selfMember = new GroupMember();
        // The creator is added as a member before the create request is sent.
        selfMember.setUserId(_briroto.getUserManager().getSelf().getId());
        groupPriv.addMember(selfMember);

        //  Initiate the API call.
        createGroup(groupPriv);
        return groupPriv;
    }

    /**
     *  @see GGroupManager#getPendingGroups()
     */
    @Override
    public GArray<GGroup> getPendingGroups()
    {
        // The internal vector itself is returned, so later adds and removes show through it.
        return _pending;
    }

    /**
     *  @see GGroupManager#getGroups()
     */
    @Override
    public GArray<GGroup> getGroups()
    {
        // The internal vector itself is returned, null group at index 0 included.
        return _groups;
    }

    /**
     *  @see GGroupManager#findGroupByGroupId(java.lang.String)
     */
    @Override
    public GGroup findGroupByGroupId(String id)
    {
        // Matching ignores case, unlike findPendingGroupByGroupId; an empty ID never matches.
        if (!Helpers.isEmpty(id))
        {
            GGroup list;
            String n_id;
            int i, count = _groups.size();
            for (i=0; i<count; ++i)
            {
                list = _groups.elementAt(i);
                n_id = list.getId();
                if (!Helpers.isEmpty(n_id))
                {
                    if (id.equalsIgnoreCase(n_id))
                    {
                        return list;
                    }
                }
            }
        }
        return null;
    }

    /**
     *  @see GGroupManager#anyActive()
     */
    @Override
    public boolean anyActive()
    {
        // The null group is included, and counts only if it is in state 4 with an ID.
        return anyActive(_groups.elements());
    }

    /**
     *  @see GGroupManager#acceptRequest(GGroup)
     */
    @Override
    public boolean acceptRequest(GGroup group)
    {
        boolean ret = false;
        if (null != _briroto)
        {
            if (_briroto.arePrivateGroupsEnabled() && (group != null) && !Helpers.isEmpty(group.getId()))
            {
                // Only a group in state 3 that is still in _pending can be accepted.
                if (3 == group.getState() && _pending.contains(group))
                {
                    GGroupPrivate privateGroup = (GGroupPrivate)group;
                    GGroup tmp = findGroupByGroupId(privateGroup.getId());
                    // Duplicate request: the pending object is not in _groups, so removeGroup only
                    // drops it from _pending, with no save and no removal event. It is then marked
                    // state 1, and false is returned.
                    if (null != tmp)
                    {
                        //  Need to just silently remove this group.
                        removeGroup(privateGroup);
                        privateGroup.setState(1);
                        privateGroup.eventsOccurred(_briroto, 10, 262144, privateGroup);
                    }
                    else
                    {
                        //  Move group onto one of our lists and fire of the join request.
                        _pending.removeElement(privateGroup);
                        addGroup(privateGroup);
                        joinGroup(privateGroup);
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     *  @see GGroupManager#discardRequest(GGroup)
     */
    @Override
    public boolean discardRequest(GGroup group)
    {
        // Returns false unless the manager is started, private groups are enabled and the group
        // has an ID and is pending in state 3.
        boolean ret = true;
        if (null != _briroto)
        {
            if (_briroto.arePrivateGroupsEnabled() && (group != null) && !Helpers.isEmpty(group.getId()))
            {
                if (3 == group.getState() && _pending.contains(group))
                {
                    GGroupPrivate privateGroup = (GGroupPrivate)group;
                    privateGroup.setState(1);
                    // removeGroup fires its removal event only if the object is also in _groups.
                    removeGroup(privateGroup);
                }
                else
                {
                    ret = false;
                }
            }
            else
            {
                ret = false;
            }
        }
        else
        {
            ret = false;
        }
        return ret;
    }


    /**
     *  @see GGroupManager#getTracking()
     */
    @Override
    public Enumeration<GGroup> getTracking()
    {
        return _trackedGroups.getCountedObjects();
    }

    /**
     *  @see GGroupManager#startTracking(GGroup)
     */
    @Override
    public int startTracking(GGroup group)
    {
        int count = 0;
        if (null != _briroto)
        {
            // add returns the new count. Only the first reference to a group other than the null
            // group calls doPost with 5000; calls before start return 0 and change nothing.
            count = _trackedGroups.add(group);
            ((GGroupPrivate)group).startTracking(count);
            if (1 == count)
            {
                if ((group != _nullGroup) && (_serverPost != null))
                {
                    _serverPost.doPost(5000);
                }
            }
        }
        return count;
    }

    /**
     *  @see GGroupManager#stopTracking(GGroup)
     */
    @Override
    public int stopTracking(GGroup group)
    {
        int count = 0;
        if (null != _briroto)
        {
            // Returns the remaining count; the force loop in stopTrackingAll relies on it reaching
            // 0.
            count = _trackedGroups.remove(group);
            ((GGroupPrivate)group).stopTracking(count);
        }
        return count;
    }

    /**
     *  @see GGroupManager#startTrackingAll()
     */
    @Override
    public void startTrackingAll()
    {
        //  Initiate tracking for all our groups.
        GGroup group;
        // Index 0 is included here, unlike the sync and save loops; tracking the null group never
        // triggers a server post.
        int i, count = _groups.size();
        for (i=0; i<count; ++i)
        {
            group = _groups.elementAt(i);
            startTracking(group);
        }
    }

    /**
     *  @see GGroupManager#stopTrackingAll(boolean)
     */
    @Override
    public void stopTrackingAll(boolean force)
    {
        //  Stop tracking for all our groups.
        GGroup group;
        int i, count = _groups.size();
        for (i=0; i<count; ++i)
        {
            group = _groups.elementAt(i);
            if (force)
            {
                // With force, every reference is dropped; without it, each group loses one.
                while (stopTracking(group) > 0)
                {
                    // Keep going until all references are removed
                }
            }
            else
            {
                stopTracking(group);
            }
        }
    }

    /**
     *  @see GGroupManager#anyActiveTracked()
     */
    @Override
    public boolean anyActiveTracked()
    {
        return anyActive(_trackedGroups.getCountedObjects());
    }

    private boolean anyActive(Enumeration<GGroup> enumeration)
    {
        GGroup tmp;
        while (enumeration.hasMoreElements())
        {
            tmp = enumeration.nextElement();
            // A group is active only in state 4 and with a non-null ID.
            if (4 == tmp.getState() && tmp.getId() != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     *  @see GGroupManager#isTracking(GGroup)
     */
    @Override
    public boolean isTracking(GGroup group)
    {
        // True while at least one startTracking call has not been matched by stopTracking.
        return (0 != _trackedGroups.getCount(group));
    }


    ////
    //  GBrirotoAccess implementation.
    ////


    /**
     *  @see GBrirotoAccess#start(GBrirotoPrivate)
     */
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        //  Get our pointers.
        _briroto = briroto;
        _serverPost = _briroto.getServerPost();

        //  Set up the storage object.
        _storage.start(briroto, null, Helpers.staticString("groups_v2"));

        //  Create a null group and add it to the list.
        _nullGroup = new NullGroup();
        // The null group must be added before load so it sits at index 0. save=false keeps it out
        // of storage, and addGroup skips the sync check for it.
        addGroup(_nullGroup, false);

        //  Load my stored data.
        load();

        //  If we need to validate the groups, start the process.
        if (needToSyncGroups())
        {
            // When no sync is needed, completion is checked at once and the synced event is posted
            // to the handler rather than fired inside start.
            userGroups();
        }
        else
        {
            checkServerSyncComplete(true);
        }
    }

    /**
     *  @see GBrirotoAccess#stop()
     */
    @Override
    public void stop()
    {
        //  Reset the group manager.
        clear();

        //  Tidy up the storage object.
        _storage.stop();

        //  Clean up.
        _commonSink.removeAllListeners();
        // clear must run before these are nulled, since removeGroup fires removal events through
        // _briroto.
        _serverPost = null;
        _briroto = null;
    }

    /**
     *  Checks if we need to validate this users groups and sync with the server.
     *
     *  @return True if we should validate the groups, false otherwise.
     */
    private boolean needToSyncGroups()
    {
        //  If groups should be validated.
        boolean isValidated = false;
        // Sync only when private groups are enabled and the config shows linked accounts or
        // private groups.
        if (_briroto.arePrivateGroupsEnabled())
        {
            //  If the user has linked accounts or groups, we want to validate them.
            GConfigPrivate configPriv = _briroto.getConfigPrivate();
            if (configPriv.areAccountsLinked() || configPriv.hasPrivateGroups())
            {
                isValidated = true;
            }
        }

        //  Return result.
        return isValidated;
    }

    /**
     * Deletes the file that start's storage uses, so the "groups_v2" name here must match the one
     * in start.
     */
    static public void wipe(GDirectory directory, String prefix)
    {
        String filename = StorageUnit.formatFilename(prefix, Helpers.staticString("groups_v2"));
        directory.deleteFile(filename);
    }


    ////
    //  public interface
    ////


    /**
     *  @see GGroupManagerPrivate#addPendingGroup(GGroupPrivate)
     */
    @Override
    public void addPendingGroup(GGroupPrivate group)
    {
        // Pending groups get the Briroto pointer but are not saved, not counted for sync, and fire
        // no event.
        _pending.addElement(group);
        group.setBriroto(_briroto);
    }

    /**
     *  @see GGroupManagerPrivate#findPendingGroupByGroupId(java.lang.String)
     */
    @Override
    public GGroup findPendingGroupByGroupId(String id)
    {
        if (!Helpers.isEmpty(id))
        {
            GGroup list;
            String n_id;
            int i, count = _pending.size();
            for (i=0; i<count; ++i)
            {
                list = _pending.elementAt(i);
                n_id = list.getId();
                if (!Helpers.isEmpty(n_id))
                {
                    // Exact, case-sensitive match, unlike findGroupByGroupId.
                    if (id.equals(n_id))
                    {
                        return list;
                    }
                }
            }
        }
        return null;
    }

    /**
     *  @see GGroupManagerPrivate#addGroup(GGroupPrivate)
     */
    @Override
    public void addGroup(GGroupPrivate group)
    {
        addGroup(group, true);
    }

    public void addGroup(GGroupPrivate group, boolean save)
    {
        // No duplicate check; a group added twice would appear twice in _groups.
        _groups.addElement(group);
        group.setBriroto(_briroto);
        if (save)
        {
            save();
        }

        //  Needs to be after the group is added to the list.
        if (group != _nullGroup)
        {
            checkServerSyncComplete();
        }

        // Any non-public group turns the private groups flag on; this class never turns it off.
        if (!group.isPublic())
        {
            if (!_briroto.getConfigPrivate().hasPrivateGroups())
            {
                _briroto.getConfigPrivate().setPrivateGroups(true);
            }
        }

        //  Notify listener.
        eventsOccurred(_briroto, 9, 4, group);
    }

    /**
     *  @see GGroupManagerPrivate#removeGroup(GGroupPrivate)
     */
    @Override
    public void removeGroup(GGroupPrivate group)
    {
        removeGroup(group, true);
    }

    public void removeGroup(GGroupPrivate group, boolean save)
    {
        // The group is taken off all three collections. Save, unlinking and the removal event
        // follow only if it was in _groups.
        _pending.removeElement(group);
        boolean removed = _groups.removeElement(group);
        while (_trackedGroups.getCount(group) > 0)
        {
            group.stopTracking(_trackedGroups.remove(group));
        }
        if (removed)
        {
            if (save)
            {
                save();
            }
            // With the Briroto cleared, late replies in GroupJoin and GroupMemberView skip their
            // updates.
            group.setBriroto(null);
            // Removing a group not in state 4 can let sync complete.
            checkServerSyncComplete();

            //  Notify listener.
            eventsOccurred(_briroto, 9, 8, group);
        }
    }

    /**
     *  Completely reset the contents of this manager.
     */
    private void clear()
    {
        //  Stop all tracking. Now that we're shutting down, we have to get rid of everything.
        _trackedGroups.cleanup();

        //  Get rid of all the groups.
        _pending.removeAllElements();
        // Always removes index 0, the null group included. save=false keeps shutdown from
        // overwriting storage with an empty list.
        while (_groups.size() > 0)
        {
            removeGroup((GGroupPrivate)_groups.elementAt(0), false);
        }
    }

    /**
     *  Creates the UserGroup API endpoint object to get the list of this user's groups.
     */
    private void userGroups()
    {
        GApiEndpoint endpoint = new UserGroups(_briroto);
        _serverPost.invokeEndpoint(endpoint, true);
    }

    /**
     *  Creates the GroupCreate API endpoint object to initiate the creation of this group on the server.
     *
     *  @param group The group object to create.
     */
    private void createGroup(GGroupPrivate group)
    {
        GApiEndpoint endpoint = new GroupCreate(_briroto, group);
        _serverPost.invokeEndpoint(endpoint, true);
    }

    /**
     *  Creates the GroupJoin API endpoint to join this group.
     *
     *  @param group The group object to join.
     */
    private void joinGroup(GGroupPrivate group)
    {
        GApiEndpoint endpoint = new GroupJoin(_briroto, group);
        _serverPost.invokeEndpoint(endpoint, true);
    }

    /**
     *  Creates the GroupView API endpoint.
     *
     *  @param group The group object to reload.
     */
    @Override
    public void viewGroup(GGroupPrivate group)
    {
        GApiEndpoint endpoint = new GroupView(_briroto, group);
        _serverPost.invokeEndpoint(endpoint, true);
    }

    /**
     *  Creates the GroupInviteCreate API endpoint object to create an invite for the group on the server.
     *
     *  @param group The group object to which this invite belongs.
     *  @param invite The invite object to create.
     */
    @Override
    public void createInvite(GGroupPrivate group, GInvitePrivate invite)
    {
        //  Set the brand information.
        invite.applyBrand(_briroto.getBrand());

        // The brand is applied first because GroupInviteCreate starts sending in its constructor.
        GApiEndpoint endpoint = new GroupInviteCreate(_briroto, group, invite);
        _serverPost.invokeEndpoint(endpoint, true);
    }

    /**
     *  Creates the GroupEvents API endpoint to request the latest member info and member event data.
     *
     *  @param group The group object to which this request applies.
     */
    @Override
    public void groupEvents(GGroupPrivate group)
    {
        GApiEndpoint endpoint = new GroupEvents(_briroto, group);
        _serverPost.invokeEndpoint(endpoint, true);
    }

    /**
     *  Creates the GroupLeave API endpoint to remove the user from this group.
     *
     *  @param group The group object to leave.
     */
    @Override
    public void leaveGroup(GGroupPrivate group)
    {
        GApiEndpoint endpoint = new GroupLeave(_briroto, group);
        _serverPost.invokeEndpoint(endpoint, true);
    }

    /**
     *  Checks to see if all groups (public and private) are in the active state, and if so,
     *  fires the groups list synced event.
     */
    @Override
    public void checkServerSyncComplete()
    {
        checkServerSyncComplete(false);
    }

    /**
     *  Same as checkServerSyncComplete(), optionally delivering the synced event asynchronously.
     */
    public void checkServerSyncComplete(boolean async)
    {
        //  If we haven't already done this.
        if (!_syncComplete)
        {
            //  Check if all public and private groups have been synced from the server (skipping the null group).
            GGroup group;
            int i, count = _groups.size();
            // Starts at 1 to skip the null group. Any group not in state 4 ends the check until
            // the next add or remove; with only the null group present, sync completes at once.
            for (i=1; i<count; ++i)
            {
                group = _groups.elementAt(i);
                if (group.getState() != 4)
                {
                    return;
                }
            }

            //  All are synced: notify.
            _syncComplete = true;
            // _syncComplete is set before delivery, so the synced event fires at most once.
            if (async)
            {
                // On this path _syncEventDelivered is set only when AsyncEventTask runs, and never
                // if the instance has stopped by then.
                sendAsync(9, 32, null);
            }
            else
            {
                // The delivered flag is set before listeners run, so isSynced is already true
                // inside their handlers.
                syncEventDelivered();
                eventsOccurred(_briroto, 9, 32, null);
            }
        }
    }

    /**
     *  Notify the group manager that sync'd event was delivered.
     */
    public void syncEventDelivered()
    {
        _syncEventDelivered = true;
    }


    ////
    //  private interface
    ////


    private void sendAsync(int listener, int events, GCommon obj)
    {
        GEvent event = new Event(Helpers.wrapThis(this), listener, events, obj);
        _briroto.getHandler().post(new AsyncEventTask(_briroto, Helpers.wrapThis(this), event));
    }

    private void load()
    {
        //  Load my persist state.
        GPrimitive decoder = _storage.load();
        // With no stored data, the lists stay as they are.
        if (decoder != null)
        {
            //  Load the group data.
            GPrimitive sub = decoder.get(Helpers.staticString("groups"));
            if (sub != null)
            {
                int i, count = sub.size();
                GPrimitive temp;
                for (i=0; i<count; ++i)
                {
                    temp = sub.get(i);
                    // Only public groups are restored, each through a new view request; the
                    // decoded object itself is dropped.
                    GGroupPrivate group = new Group(true);
                    group.decode(temp);
                    if (group.isPublic())
                    {
                        viewGroup(group.getId(), false);
                    }
                }
            }
        }
    }

    private void save()
    {
        //  Store my state.
        GPrimitive encoder = new Primitive(2);

        //  Store the groups data.
        int i, count = _groups.length();
        // count includes the null group, so after start a "groups" array is always written, empty
        // when only the null group exists.
        if (count > 0)
        {
            GPrimitive holder = new Primitive(1);
            GGroupPrivate group;
            GPrimitive temp;
            // Starts at 1 to skip the null group. Only public groups are written, matching what
            // load restores.
            for (i=1; i<count; ++i)
            {
                group = (GGroupPrivate)_groups.elementAt(i);
                if (group.isPublic())
                {
                    //  Encode this group to an item.
                    temp = new Primitive(2);
                    group.encode(temp, 0);

                    //  Add to the group array.
                    holder.put(temp);
                }
            }
            encoder.put(Helpers.staticString("groups"), holder);
        }

        //  Save the data.
        _storage.save(encoder);
    }

    ////
    //  GEventSink overrides.
    ////

    /**
     *  @see GEventSink#addListener(GEventListener)
     */
    @Override
    public boolean addListener(GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    /**
     *  @see GEventSink#removeListener(GEventListener)
     */
    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    /**
     *  @see GEventSink#getListeners()
     */
    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    /**
     *  @see GEventSink#eventsOccurred(com.briroto.android.api.GBriroto, int, int, java.lang.Object)
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object objectOrException)
    {
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, type, events, objectOrException);
    }

    /**
     *  @see GEventSink#hasContext(long)
     */
    @Override
    public boolean hasContext(long which)
    {
        return _commonSink.hasContext(which);
    }

    /**
     *  @see GEventSink#associateContext(long, java.lang.Object)
     */
    @Override
    public void associateContext(long which, Object what)
    {
        _commonSink.associateContext(which, what);
    }

    /**
     *  @see GEventSink#getContext(long)
     */
    @Override
    public Object getContext(long which)
    {
        return _commonSink.getContext(which);
    }

    /**
     *  @see GEventSink#clearContext(long)
     */
    @Override
    public void clearContext(long which)
    {
        _commonSink.clearContext(which);
    }

    /**
     *  @see GEventSink#getContextKeys()
     */
    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    /**
     *  @see GEventSink#deriveContext(com.briroto.android.api.GEventSink)
     */
    @Override
    public void deriveContext(GEventSink parent)
    {
        _commonSink.deriveContext(parent);
    }


    ////
    //  private data
    ////


    //  Flags to indicate when the groups have been synced and the sync event delivered,
    //  to ensure that these events are only fired once.
    private boolean _syncComplete;
    private boolean _syncEventDelivered;

    //  The primary Briroto object, and a copy of the server post object.
    private GBrirotoPrivate _briroto;
    private GServerPost _serverPost;

    //  The storage object, used to store/load data to local storage.
    private StorageUnit _storage;

    //  Collection of all the pending requests.
    private GVector<GGroup> _pending;

    //  Collection of all the active groups.
    private GVector<GGroup> _groups;

    //  Collection of all groups that we are actively tracking.
    private RefCounter<GGroup> _trackedGroups;

    //  The null group, kept as the first entry of the group list.
    private GGroupPrivate _nullGroup;

    private CommonSink _commonSink;


    ////
    //  constructor/destructor
    ////


    public GroupManager()
    {
        super();

        //  Set the primary object references to null.
        _briroto = null;
        _serverPost = null;

        //  No valid data yet.
        _syncComplete = false;
        _syncEventDelivered = false;

        //  Init the collections.
        _pending = new GVector<GGroup>();
        _groups = new GVector<GGroup>();
        // Holds a per-group count of outstanding startTracking calls.
        _trackedGroups = new RefCounter<GGroup>();
        _storage = new StorageUnit();

        //  Sink
        _commonSink = new CommonSink(Helpers.staticString("GroupManager"));
    }


    /**
     *  This class is used to deliver events on this object asynchronously.
     */
    private static class AsyncEventTask implements Runnable
    {
        private GBriroto _briroto;
        private GEvent _event;
        private GroupManager _manager;

        public AsyncEventTask(GBriroto briroto, GroupManager manager, GEvent event)
        {
            //  My implementation is very simple.
            _briroto = briroto;
            _event = event;
            _manager = manager;
        }

        @Override
        public void run()
        {
            //  Do not want to deliver event if the Briroto instance has been shut down.
            if (_briroto.isStarted())
            {
                // The delivered flag is set just before sending, and only while the instance is
                // started.
                _manager.syncEventDelivered();
                _event.send(_briroto);
            }
        }
    }
}
