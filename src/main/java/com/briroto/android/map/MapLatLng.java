package com.briroto.android.map;

import com.briroto.android.core.GLatLng;

/**
 * A plain latitude/longitude pair, used for region corners and path bounds.
 */
public class MapLatLng implements GLatLng
{
    public final double latitude;
    public final double longitude;

    public MapLatLng(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public int getLatitudeE6()
    {
        return (int)(latitude * 1E6);
    }

    public double getLongitude()
    {
        return longitude;
    }

    public int getLongitudeE6()
    {
        return (int)(longitude * 1E6);
    }

    public boolean hasLocation()
    {
        return true;
    }
}
