package com.briroto.android.lib;

import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GLatLng;

import java.util.Comparator;

/**
 * Sorts group members with self first, then members with a location ahead of those without, then
 * by distance from the origin, nearest first.
 */
public final class DistanceComparator implements Comparator

{
    public final double _originLat;
    public final double _originLng;

    /**
     * The origin coordinates are copied as doubles, so later changes to the GLatLng passed in do
     * not affect sorting.
     */
    public DistanceComparator(GLatLng origin)
    {
        _originLat = origin.getLatitude();
        _originLng = origin.getLongitude();
    }

    @Override
    public final int compare(Object o1, Object o2)
    {
        // Get objects.
        GGroupMember member1 = (GGroupMember) o1;
        GGroupMember member2 = (GGroupMember) o2;

        // Check for trivial case.
        if (member1 == member2)
            return 0;

        // Find the user object.
        GUser user1 = member1.getUser();
        GUser user2 = member2.getUser();

        // Check if either is self.
        if ( user1.isSelf() )
            return -1;
        else if ( user2.isSelf() )
            return 1;

        // Get their locations.
        GLatLng loc1 = user1.getLocation();
        GLatLng loc2 = user2.getLocation();

        // Determine based on availability first.
        boolean avail1 = (null != loc1);
        boolean avail2 = (null != loc2);
        // A member with a known location always sorts before one without.
        if (avail1 != avail2)
            return avail1 ? -1 : 1;

        // Neither has a location.
        if (!avail1)
            return 0;

        // Should both be valid, calculate which is closest.
        double dist1 = Location.distance(_originLat, _originLng, loc1.getLatitude(), loc1.getLongitude());
        // Equal distances compare as 0, so the sort keeps no particular order between them.
        double dist2 = Location.distance(_originLat, _originLng, loc2.getLatitude(), loc2.getLongitude());

        // Return closest.
        return (dist1 < dist2) ? -1 : ((dist1 > dist2) ? 1 : 0);
    }

}
