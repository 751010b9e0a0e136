package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPersistable;

/**
 * This interface represents a geo polygon.
 */
public interface GGeoPolygon extends GPersistable
{
    /**
     * This polygon's name.
     */
    String getName();

    /**
     * This polygon's coordinates.
     */
    GArray<GLatLng> getCoordinates();
}
