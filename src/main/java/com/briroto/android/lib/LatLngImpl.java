/*
 * Stores a latitude/longitude pair as doubles and compares points by their values scaled to
 * millionths of a degree. equals and hashCode are both built from the same truncated integers, so
 * equal points always hash alike.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;

@SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "EqualsAndHashcode"})
public class LatLngImpl implements GLatLng
{
    @Override
    public boolean equals(Object obj)
    {
        LatLngImpl otherLatLng = (obj instanceof LatLngImpl) ? (LatLngImpl) obj : null;
        if (otherLatLng == null)
        {
            return false;
        }
        boolean result = (otherLatLng.getLatitudeE6() == getLatitudeE6()) &&
                         (otherLatLng.getLongitudeE6() == getLongitudeE6());
        return result;
    }

    @Override
    public double getLatitude()
    {
        return latitude;
    }

    @Override
    public int getLatitudeE6()
    {
        // The int cast truncates toward zero, so 37.7749295 becomes 37774929, and points differing
        // by less than a millionth of a degree can compare equal. NaN casts to 0.
        return (int)(latitude * 1E6);
    }

    @Override
    public double getLongitude()
    {
        return longitude;
    }

    @Override
    public int getLongitudeE6()
    {
        return (int)(longitude * 1E6);
    }

    @Override
    public boolean hasLocation()
    {
        return (Location.isValid(latitude, longitude));
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(getLatitudeE6());
        hashCodeBuilder.append(getLongitudeE6());
        return hashCodeBuilder.toHashCode();
    }

    // NaN marks a missing location. Because NaN scales to 0, two empty points are equal to each
    // other and to a point at 0,0.
    public LatLngImpl()
    {
        latitude = Double.NaN;
        longitude = Double.NaN;
    }

    public LatLngImpl(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double latitude;
    public double longitude;
}
