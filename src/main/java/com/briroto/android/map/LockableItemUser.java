package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

/**
 * Locks on a user: the region is the user's current location, or none without a location.
 */
public class LockableItemUser implements GLockableItem
{
    public final GUser user;

    public LockableItemUser(GUser user)
    {
        this.user = user;
    }

    public GCommon getItem()
    {
        return user;
    }

    public GMapRegion getMapRegion()
    {
        GLocation location = (null != user) ? user.getLocation() : null;
        if (null == location)
        {
            return null;
        }
        return new MapRegion(location.getLatitude(), location.getLongitude(), location.getLatitude(), location.getLongitude());
    }
}
