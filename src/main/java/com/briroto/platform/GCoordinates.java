/*
 * Builds Android Location objects from a LocPoint or raw degrees so that points can be measured
 * against each other.
 */
package com.briroto.platform;

import android.location.Location;

import com.briroto.platform.common.LocPoint;

/**
 * Location with provider "Briroto"; only latitude and longitude are set.
 */
public class GCoordinates extends Location
{
    public GCoordinates(LocPoint oLocPoint)
    {
        super("Briroto");
        setLatitude(oLocPoint.m_dLatitude);
        setLongitude(oLocPoint.m_dLongitude);
    }

    public GCoordinates(double dLatitude, double dLongitude)
    {
        super("Briroto");
        setLatitude(dLatitude);
        setLongitude(dLongitude);
    }

    /**
     * Forwards to Location.distanceTo, giving meters; BearingTo returns degrees east of true
     * north.
     */
    public float DistanceTo(GCoordinates oTo)
    {
        return distanceTo(oTo);
    }

    public float BearingTo(GCoordinates oTo)
    {
        return bearingTo(oTo);
    }
}
