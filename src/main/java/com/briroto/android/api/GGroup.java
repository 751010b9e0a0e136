package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;

/**
 * This interface is used to represent a sharing group.
 */
public interface GGroup extends GEventSink
{
    /**
     * Looks a member up by user id rather than by position in getMembers.
     */
    GGroupMember findMemberByUserId(String userId);

    /**
     * Leave the group.
     */
    void leave();

    /**
     * This function sends an invite to the group.
     *
     * @param invite The invite object to send
     *
     * @return True if the invite send was started.
     */
    boolean send(GInvite invite, String text);

    /**
     * This function will clear all group invite data.
     */
    void clearInvites();

    /**
     * Modify the group object settings.
     */
    void modify(String name, GImage avatar);

    String getId();

    String getName();

    int getState();

    GArray<GInvite> getInvites();

    GArray<GGroupMember> getMembers();

    /**
     * Filters members by visibility. The no-argument overload takes no such filter.
     */
    GArray<GGroupMember> getMembers(boolean visible);

    /**
     * Orders members by their distance from the given location.
     */
    GArray<GGroupMember> getMembersSortedByDistance(GLatLng location);

    long getExpirationTime();

    boolean isOwned();

    /**
     * Owner's user id. isOwned reports ownership as a boolean.
     */
    String getOwnerId();

    boolean hasPassword();

    boolean isPremium();

    GGroupBranding getBranding();

    GImage getAvatar();
}
