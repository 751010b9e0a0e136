package com.briroto.android.core;

public interface GLatLng extends GCommon
{
    double getLatitude();
    int getLatitudeE6();
    double getLongitude();
    int getLongitudeE6();
    boolean hasLocation();
}
