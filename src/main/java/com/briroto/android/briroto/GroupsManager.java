/*
 * Holds the app's view of the SDK group manager: an observable copy of the group list, the active
 * group (which a preview group can override when read), and one active member per group, stored on
 * the group itself under a fixed context key. start() subscribes to the SDK group manager, whose
 * events either refresh the list copy or repair the active premium group. Changes reach
 * GroupsManagerListeners as groupListChanged, activeGroupChanged and activeMemberChanged. The
 * first group the SDK manager returns serves as the null group, the fallback when nothing else is
 * active. setActiveTicket ties these together by finding the member holding a ticket code and
 * making both it and its group active.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GPremiumInvitesManager;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.util.ListenerList;

import java.util.ArrayList;
import java.util.List;

public class GroupsManager implements GEventListener, ObservableList.ChangeListener {

    /**
     * Context key under which each group stores its chosen active member through associateContext;
     * it is only used as an identifier here.
     */
    private final static long ACTIVE_GROUP_MEMBER_KEY = -889275714L;

    private ListenerList<GroupsManagerListener> _groupsManagerListeners = new ListenerList<>();
    private GGroupManager _groupManager;
    private GGroup _activeGroup;
    /**
     * Set only through setPreviewGroup; while non-null, getActiveGroup returns it, but tracking,
     * setActiveGroup and listeners never see it.
     */
    private GGroup _previewGroup;
    private ObservableList<GGroup> _groupList;
    /**
     * Re-entrancy flag: a listener that calls setActiveMember from inside activeMemberChanged is
     * ignored instead of recursing.
     */
    private boolean inSetActiveMember;

    /////////////////////
    // GroupsManager API
    /////////////////////

    public void addListener(GroupsManagerListener listener) {
        _groupsManagerListeners.add(listener);
    }

    public GGroup getActiveGroup() {
        // A preview group takes precedence over the active group.
        if (_previewGroup != null)
        {
            return _previewGroup;
        }

        if (_activeGroup == null)
        {
            // Assigned directly, not through setActiveGroup, so the null group gets no
            // startTracking call and no activeGroupChanged notice; with no manager or no groups it
            // stays null and is retried on the next call.
            _activeGroup = getNullGroup();
        }

        return _activeGroup;
    }

    public GGroupMember getActiveMember(GGroup group) {
        if(group != null) {
            // The stored member counts only while it is still one of the group's current members
            // by identity; otherwise the first member is used. Example: stored B, members [A, C]
            // gives A; no members gives null.
            GGroupMember cgm = Helpers.tryCast(group.getContext(ACTIVE_GROUP_MEMBER_KEY), GGroupMember.class);

            if(cgm != null) {
                for(GGroupMember gm : Helpers.emptyIfNull(group.getMembers())) {
                    if(gm == cgm) {
                        return cgm;
                    }
                }
            }

            GArray<GGroupMember> members = group.getMembers();
            if(members != null && members.length() > 0) {
                return members.at(0);
            }
        }

        return null;
    }

    public ObservableList<GGroup> getGroups() {
        if(_groupList == null) {
            initGroups();
        }

        return _groupList;
    }

    public GGroup getNullGroup() {
        // Not cached: it is whatever sits at index 0 of the SDK groups at call time, so it can
        // change after the SDK list changes.
        GGroup nullTag = null;
        if(_groupManager != null) {
            GArray<GGroup> tags = _groupManager.getGroups();
            if(tags != null && tags.length() > 0) {
                nullTag = tags.at(0);
            }
        }
        return nullTag;
    }

    public GGroupMember getSelfMember() {
        // Result is the first member of the null group whose user reports isSelf; null with no
        // manager, no groups, or no match.
        GGroupMember self = null;

        // Retrieve member info.
        if(_groupManager != null) {
            GArray<GGroup> tags = _groupManager.getGroups();
            if(tags != null && tags.length() > 0) {
                GGroup nullTag = tags.at(0);
                if(nullTag != null) {
                    // From Null Group, get All Members and loop until self is found.
                    for(GGroupMember groupMember : Helpers.emptyIfNull(nullTag.getMembers())) {
                        if(groupMember != null) {
                            GUser user = groupMember.getUser();
                            if(user != null && user.isSelf()) {
                                self = groupMember;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return self;
    }

    public boolean isNullGroup(GGroup group) {
        // Identity comparison against the current first SDK group.
        return (group != null && getNullGroup() == group);
    }

    public boolean isPreviewGroup(GGroup group) {
        return (group != null && _previewGroup == group);
    }

    public void removeListener(GroupsManagerListener listener) {
        _groupsManagerListeners.remove(listener);
    }

    public boolean setActiveGroup(GGroup group) {
        // Setting the same group again does nothing and returns false. Tracking stops on the old
        // group before it starts on the new one, and listeners are notified only afterwards; the
        // old group may be null.
        if(_activeGroup != group) {
            GGroup oldActiveGroup = _activeGroup;

            _activeGroup = group;

            if(oldActiveGroup != null && _groupManager != null) {
                _groupManager.stopTracking(oldActiveGroup);
            }

            if(_activeGroup != null && _groupManager != null) {
                _groupManager.startTracking(_activeGroup);
            }

            // Notify listeners that the active group has been changed.
            for(GroupsManagerListener groupsManagerListener : _groupsManagerListeners.getImmutableList()) {
                groupsManagerListener.activeGroupChanged(this, oldActiveGroup, _activeGroup);
            }

            return true;
        }

        return false;
    }

    public void setActiveMember(GGroup group, GGroupMember groupMember, boolean force) {
        if(!inSetActiveMember) {
            // Guard against recursive calls.
            inSetActiveMember = true;

            // force makes listeners fire even when the member is unchanged, while storage only
            // changes when it differs.
            if(group != null) {
                GGroupMember cgm = Helpers.tryCast(group.getContext(ACTIVE_GROUP_MEMBER_KEY), GGroupMember.class);

                // Example: stored A and groupMember null clears the key, and listeners receive old
                // A and new null.
                if(groupMember != cgm) {
                    if(groupMember != null) {
                        group.associateContext(ACTIVE_GROUP_MEMBER_KEY, groupMember);
                    } else {
                        group.clearContext(ACTIVE_GROUP_MEMBER_KEY);
                    }
                }

                if(force || groupMember != cgm) {
                    for(GroupsManagerListener groupsManagerListener : _groupsManagerListeners.getImmutableList()) {
                        // Member Changed is called when the activeMember is set, as well as when an ActiveTicket is adjusted.
                        groupsManagerListener.activeMemberChanged(this, group, cgm, groupMember);
                    }
                }
            }

            // Reset only here, so every call that got past the guard releases it for the next one.
            inSetActiveMember = false;
        }
    }

    public void setActiveMember(GGroup group, GGroupMember groupMember) {
        setActiveMember(group, groupMember, false);
    }

    public boolean setActiveTicket(final String ticketCode) {
        // This function handles notification code and PIN overlay.
        if(_groupManager != null) {
            // The first member whose ticket code matches wins, across groups in SDK order; false
            // means no ticket matched or there is no manager.
            GArray<GGroup> groups = _groupManager.getGroups();

            if(groups != null) {
                for(final GGroup group : Helpers.emptyIfNull(groups)) {
                    for(final GGroupMember member : Helpers.emptyIfNull(group.getMembers())) {

                        final GTicketPrivate ticket = (GTicketPrivate)member.getTicket();
                        if(ticket != null) {
                            final String userTicketCode = ticket.getCode();
                            // ticketCode is the receiver of equals, so callers pass a non-null
                            // code; tickets with a null code never match.
                            if(ticketCode.equals(userTicketCode)) {
                                final long premiumInviteId = ticket.getPremiumInviteId();
                                if (premiumInviteId > 0) {
                                    final GPremiumInvitesManager manager = G.get().getBriroto().getPremiumInvitesManager();
                                    if (manager.findPremiumInviteById(premiumInviteId) == null) {
                                        // Wait for the premium invite to arrive before activating the member.
                                        manager.addListener(new GEventListener() {
                                            @Override
                                            public void eventsOccurred(GBriroto briroto, int type, int subsystem, Object object) {
                                                // The first event with bit 0x4000 unregisters this
                                                // one-shot listener, then activates member and group
                                                // in the same order as the immediate path below.
                                                if ((subsystem & 0x4000) != 0) {
                                                    manager.removeListener(this);
                                                    setActiveMember(group, member);
                                                    setActiveGroup(group);
                                                }
                                            }
                                        });
                                        // Returns true at once, although activation happens later
                                        // in the listener.
                                        return true;
                                    }
                                }

                                // Member before group, so listeners get activeMemberChanged before
                                // activeGroupChanged.
                                setActiveMember(group, member);
                                setActiveGroup(group);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public GGroup getPreviewGroup() {
        return _previewGroup;
    }

    public void setPreviewGroup(GGroup group) {
        _previewGroup = group;
    }

    public void start() {
        if(_groupManager == null) {
            // Runs once per start/stop cycle; if the provider gives null, a later start() tries
            // again.
            _groupManager = ManagerProvider.getGroupManager();
            if(_groupManager != null) {
                _groupManager.addListener(this);
            }
        }
    }

    public void stop() {
        // GGroupManager
        if(_groupManager != null) {
            _groupManager.removeListener(this);
            _groupManager = null;
        }

        // GroupList
        if(_groupList != null) {
            _groupList.removeListener(this);
            _groupList = null;
        }

        // Cleared directly: no stopTracking and no listener notice. The preview group and
        // registered listeners survive stop().
        _activeGroup = null;
    }

    ////////////////////////////////////////
    // GEventListener
    ////////////////////////////////////////

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int subsystem, Object object) {

        if (9 == type)
        {
            // Only type 9 events matter; because of the else, the premium repair runs only when
            // none of the 0xc bits are set.
            if ((subsystem & 0xc) != 0)
            {
                updateGroups();
            } else if ((subsystem & 0x400) != 0) {
                repairActivePremiumTagIfNeeded();
            }
        }
    }

    /////////////////////////////////////////
    // ObservableList.ChangeListener
    /////////////////////////////////////////

    @Override
    public void listChanged(ObservableList<?> source) {

        // Notify our listeners that the group list has been changed.
        for(GroupsManagerListener groupsManagerListener : _groupsManagerListeners.getImmutableList()) {
            groupsManagerListener.groupListChanged(this);
        }
    }

    /////////////////////////////////////////
    // Private/Protected
    /////////////////////////////////////////

    private void initGroups() {

        int memberCount = 0;
        GArray<GGroup> sdkGroups = null;

        if(_groupManager != null) {
            sdkGroups = _groupManager.getGroups();
        }

        if(sdkGroups != null) {
            memberCount = sdkGroups.length();
        }

        // Copies the SDK groups into a fresh observable list; with no manager or no groups the
        // list is empty, not null.
        List<GGroup> groupList = new ArrayList<>(memberCount);

        if(sdkGroups != null) {
            for (GGroup group : sdkGroups) {
                groupList.add(group);
            }
        }

        _groupList = new ObservableList<>(groupList);
        _groupList.addListener(this);
    }

    private void repairActivePremiumTagIfNeeded() {
        if (_activeGroup == null) {
            return;
        }
        if (!_activeGroup.isPremium()) {
            return;
        }
        // For a premium active group, looks for the owned tag with the same id and makes that
        // instance active; setActiveGroup compares by identity, so listeners fire only when the
        // owned-tag object differs from the current one.
        GArray<GGroup> ownedTags = ((GGroupManagerPrivate)ManagerProvider.getGroupManager()).getOwnedTags();
        for (GGroup ownedTag: ownedTags) {
            if (Helpers.safeEquals(ownedTag.getId(), _activeGroup.getId())) {
                setActiveGroup(ownedTag);
                return;
            }
        }
    }

    private void updateGroups() {

        // Before the first getGroups() there is no copy, so neither the refresh nor the
        // active-group check runs.
        if(_groupList != null) {
            GArray<GGroup> sdkTags = null;

            if (_groupManager != null) {
                sdkTags = _groupManager.getGroups();
            }

            _groupList.replaceAll(sdkTags);

            // If active group is set to something that is no longer in the group list, switch back to NULL group.
            if(_activeGroup != null && !_groupList.contains(_activeGroup)) {
                // Going through setActiveGroup moves tracking to the null group and tells
                // listeners; if the null group is null itself, the active group becomes null.
                setActiveGroup(getNullGroup());
            }
        }
    }

    ////////////////////////////////////////////////////////
    // Interfaces
    ///////////////////////////////////////////////////////

    public interface GroupsManagerListener {
        void activeGroupChanged(GroupsManager groupsManager, GGroup oldGroup, GGroup group);
        /**
         * oldGroupMember is the member stored before the call, which equals groupMember when the
         * call was forced without a change.
         */
        void activeMemberChanged(GroupsManager groupsManager, GGroup group, GGroupMember oldGroupMember, GGroupMember groupMember);
        void groupListChanged(GroupsManager groupsManager);
    }
}
