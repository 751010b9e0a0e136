/*
 * Extends the public GGroupManager with a start/stop lifecycle and with operations on the writable
 * GGroupPrivate type. These cover membership, invites, premium groups, branding, tag images and
 * saved routes. Defined routes and POIs are returned as GArray<GDefinedRoute>, and
 * getDefinedRouteStorage returns a GDefinedRouteStorage.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;

public interface GGroupManagerPrivate extends GGroupManager
{
    /**
     * Only start takes the GBrirotoPrivate platform; no other method here receives it.
     */
    public void start(GBrirotoPrivate briroto);

    public void stop();

    public void addGroup(GGroupPrivate group);

    public void removeGroup(GGroupPrivate group);

    public void groupEvents(GGroupPrivate group);

    public void createInvite(GGroupPrivate group, GInvitePrivate invite);

    public void checkServerSyncComplete();

    /**
     * Takes seven strings: a name and password, four image paths (avatar, logo, header, ad) and a
     * nickname. It returns nothing.
     */
    public void createPremiumGroup(String name, String password, String avatarPath, String logoPath, String headerPath, String groupAdPath, String nickname);

    public void reservePremiumGroup(String reservedName);

    public void viewGroup(GGroupPrivate group);

    public void refreshOwnedGroups();

    public void removePremiumGroupMember(GGroupPrivate group, String inviteCode);

    public void removePremiumGroupMemberInvite(GGroupPrivate group, String inviteCode);

    public void updatePremiumGroupPassword(GGroupPrivate group, final String password);

    public void saveBranding(GGroupPrivate group);

    /**
     * This is the only method here that takes the public GGroup instead of GGroupPrivate.
     */
    public void refreshGroupStats(GGroup group);

    public GArray<GGroup> getOwnedTags();

    public GArray<String> getImagePaths();

    public void saveTagImage(GGroupPrivate group, String tagImagePath, String tagImageId, String tagImageType);

    /**
     * The two saveRoute overloads differ only in the leading GGroupPrivate argument. Both take
     * cooked locations, POIs as GPlace values and a route name.
     */
    public void saveRoute(GArray<GLocation> cookedLocations, GArray<GPlace> pois, String routeName);

    public void saveRoute(GGroupPrivate group, GArray<GLocation> cookedLocations, GArray<GPlace> pois, String routeName);

    public GArray<GDefinedRoute> getDefinedRoutes();

    public GArray<GDefinedRoute> getAllDefinedRoutes();

    public GArray<GDefinedRoute> getDefinedPOIs();

    public void deleteRoute(GDefinedRoute route);

    public GDefinedRouteStorage getDefinedRouteStorage();
}
