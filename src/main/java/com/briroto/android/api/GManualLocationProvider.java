package com.briroto.android.api;

import com.briroto.android.core.GLocationProvider;

/**
 * This interface provides a location provider whose location is set manually.
 */
public interface GManualLocationProvider extends GLocationProvider
{
    /**
     * This function is used to set a new location point on the manual location
     * provider object.
     *
     * @param latitude The new latitude point.
     * @param longitude The new longitude point.
     *
     */
    void setLocation(double latitude, double longitude);
}
