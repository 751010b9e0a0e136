package com.briroto.android.api;

import com.briroto.android.core.GArray;

import java.util.Enumeration;

/**
 * This interface is used to manage a user's sharing groups.
 */
public interface GGroupManager extends GEventSink
{
    /**
     * Creates new sharing group.
     *
     * @param name     The name of the group
     * @param password The password for the group
     * @param inviteCode   The Briroto invite code for the group (optional)
     *
     * @return A group object which represents the newly created group.
     */
    GGroup createGroup(String name, String password, String inviteCode);

    /**
     * This function validates the given group name.
     *
     * @return Result code.
     */
    int validateGroupName(String group);

    /**
     * This function tells whether the given invite refers to a valid group.
     */
    boolean isValidGroup(String invite);

    /**
     * This function fetches a list of sharing groups to which the user is a member.
     *
     * @return A list of groups to which the user belongs.
     */
    GArray<GGroup> getGroups();

    /**
     * This function fetches a sharing group object using a group code.
     *
     * @param invite The invite URL corresponding to the desired group.
     *
     * @return A group object which represents the group attached to the invite code.
     */
    GGroup viewGroup(String invite);

    /**
     * Looks a group up by its group id. viewGroup takes an invite URL instead, and createGroup
     * takes an invite code.
     */
    GGroup findGroupByGroupId(String groupId);

    /**
     * This function indicates if we are currently tracking any groups
     *
     * @return A boolean
     */
    boolean anyActive();

    /**
     * This function indicates if we are actually tracking any active groups.
     */
    boolean anyActiveTracked();

    /**
     * This function is used to start tracking a particular Group.
     *
     * @param group The group object to be tracked
     *
     * @return The result of the call.
     */
    int startTracking(GGroup group);

    /**
     * This function starts tracking all groups.
     *
     * @see #stopTrackingAll
     */
    void startTrackingAll();

    /**
     * This function is used to stop tracking a particular group.
     *
     * @param group The group object to stop tracking
     *
     * @return The result of the call.
     *
     */
    int stopTracking(GGroup group);

    /**
     * This function stops tracking all groups.
     *
     * @param includeOwned Whether to include owned groups.
     *
     * @see #startTrackingAll
     */
    void stopTrackingAll(boolean includeOwned);

    /**
     * This function tells whether the manager was already previously synced with
     * the server or not.
     *
     * @see #anyActive
     * @see #startTracking
     * @see #stopTracking
     */
    boolean isSynced();

    /**
     * This function tells if the receiving group is being tracked.
     *
     * @return A boolean value indicating if the receiving group is currently being tracked
     */
    boolean isTracking(GGroup group);

    /**
     * This function allows the application to query the list of all
     * groups being tracked.
     */
    Enumeration<GGroup> getTracking();
}
