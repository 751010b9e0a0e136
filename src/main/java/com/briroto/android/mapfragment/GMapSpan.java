package com.briroto.android.mapfragment;

import com.briroto.android.core.GLatLng;

/**
 * The smallest box holding every point added; empty (inverted) until the first point.
 */
public class GMapSpan
{
    public double minLatitude = 90.0;
    public double maxLatitude = -90.0;
    public double minLongitude = 180.0;
    public double maxLongitude = -180.0;
    public int count = 0;

    public void addPoint(double latitude, double longitude)
    {
        minLatitude = Math.min(minLatitude, latitude);
        maxLatitude = Math.max(maxLatitude, latitude);
        minLongitude = Math.min(minLongitude, longitude);
        maxLongitude = Math.max(maxLongitude, longitude);
        ++count;
    }

    public void addPoint(GLatLng point)
    {
        addPoint(point.getLatitude(), point.getLongitude());
    }

    public boolean isEmpty()
    {
        return (0 == count);
    }
}
