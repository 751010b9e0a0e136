/*
 * Mirrors the groups manager's active group and active member onto a GMapBrirotoLayer drawn on a
 * map fragment. The constructor builds and configures the layer once. start() subscribes to the
 * manager, loads the current group and starts following the active member, and stop() unsubscribes
 * and clears the layer by passing empty=true. Each active-group or active-member change calls
 * updateActiveGroupAndMember and then setFollow, in that order, so following uses the member just
 * read. A click on a member goes the other way, writing the selection back into the manager, which
 * then notifies this listener.
 */
package com.briroto.android.briroto;

import android.content.Context;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.hal.Helpers;
import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapBrirotoLayer;
import com.briroto.android.mapfragment.GMapBrirotoLayer.OnClickMember;

public class BrirotoMapLayer implements GroupsManager.GroupsManagerListener, OnClickMember {
    /**
     * Registers this object as the layer's member-click listener, so taps on members reach
     * onClickMember.
     */
    public BrirotoMapLayer(Context androidContext, GMapFragment gmapFragment) {
        _gmapBrirotoLayer = new GMapBrirotoLayer(androidContext, G.get().getBriroto(), gmapFragment);
        _gmapBrirotoLayer.enableLockButton(true);
        _gmapBrirotoLayer.setMetric(G.get().isMetric());
        _gmapBrirotoLayer.setShowTrails(true);
        _gmapBrirotoLayer.setShowSelf(true);
        _gmapBrirotoLayer.setShowOthers(true);
        _gmapBrirotoLayer.setShowDestinations(true);
        _gmapBrirotoLayer.setShowRecentSelfDestinations(true);
        _gmapBrirotoLayer.setShowLabels(true);
        _gmapBrirotoLayer.addOnClickMember(this);
    }

    public void start() {
        GroupsManager mngr = G.get().getGroupsManager();
        if (mngr != null) {
            mngr.addListener(this);
        }

        // Sync comes first because setFollow reads _activeMember, which only
        // updateActiveGroupAndMember assigns.
        updateActiveGroupAndMember(false);
        setFollow();
    }

    public void stop() {
        GroupsManager mngr = G.get().getGroupsManager();
        if (mngr != null) {
            mngr.removeListener(this);
        }

        // Passing true forces both values to null, so the current group is removed from the layer
        // and nothing stays drawn after stop.
        updateActiveGroupAndMember(true);
    }

    /**
     * Changes are detected by reference against the cached values. The layer is cleared and
     * refilled only when the group object differs: switching from group A to B calls removeAll and
     * then add(B), while A to A does nothing. A null manager is treated the same as empty.
     */
    protected void updateActiveGroupAndMember(boolean empty) {
        GroupsManager mngr = G.get().getGroupsManager();
        GGroup activeGroup = (empty || (null == mngr)) ? null : mngr.getActiveGroup();
        GGroupMember activeMember = (empty || (null == mngr)) ? null : mngr.getActiveMember(activeGroup);
        if (activeGroup != _activeGroup) {
            if ((null != _activeGroup) && (null != _gmapBrirotoLayer)) {
                _gmapBrirotoLayer.removeAll();
            }
            _activeGroup = activeGroup;
            if ((null != _activeGroup) && (null != _gmapBrirotoLayer)) {
                _gmapBrirotoLayer.add(_activeGroup);
            }
        }
        // The member is only cached here; following it is left to setFollow.
        if (activeMember != _activeMember) {
            _activeMember = activeMember;
        }
    }

    /**
     * Does nothing when no member is active, which leaves any earlier follow state in place.
     * Otherwise it drops all follows before following the member, so at most one member is
     * followed; 3 is passed to follow as is.
     */
    protected void setFollow() {
        if ((_gmapBrirotoLayer != null) && (_activeMember != null)) {
            _gmapBrirotoLayer.unfollowAll();
            _gmapBrirotoLayer.follow(_activeMember, 3);
            _gmapBrirotoLayer.setActive(_activeMember);
        }
    }

    /**
     * A change to the group list alone does not alter what the layer shows.
     */
    @Override
    public void groupListChanged(GroupsManager mngr) {
    }

    @Override
    public void activeGroupChanged(GroupsManager mngr, GGroup previousGroup, GGroup newGroup) {
        updateActiveGroupAndMember(false);
        setFollow();
    }

    @Override
    public void activeMemberChanged(GroupsManager mngr, GGroup group, GGroupMember previousMember, GGroupMember newMember) {
        updateActiveGroupAndMember(false);
        setFollow();
    }

    /**
     * Searches every group for the clicked object by reference. On a match it sets the active
     * member before the active group, and each call may fire the listener callbacks above. An
     * object found in several groups is applied once for each group, so the last match wins.
     */
    @Override
    public void onClickMember(GGroupMember member, boolean withZoom) {
        for (GGroup group : Helpers.emptyIfNull(G.get().getBriroto().getGroupManager().getGroups())) {
            for (GGroupMember groupMember : Helpers.emptyIfNull(group.getMembers())) {
                if (member == groupMember) {
                    G.get().getGroupsManager().setActiveMember(group, groupMember);
                    G.get().getGroupsManager().setActiveGroup(group);
                }
            }
        }
    }

    /**
     * The group and member last applied to the layer, compared by reference to detect changes.
     */
    private GGroup _activeGroup;
    private GGroupMember _activeMember;
    private GMapBrirotoLayer _gmapBrirotoLayer;
}
