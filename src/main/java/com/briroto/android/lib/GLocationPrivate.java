package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPersistable;

public interface GLocationPrivate extends GLocation, GPersistable
{
    public double getLatitude();
    public int getLatitudeE6();
    public double getLongitude();
    public int getLongitudeE6();
    public boolean hasLocation();
    public float bearingTo(GLatLng point);
    public void setLocation(double latitude, double longitude);
    public void setHAccuracy(float haccuracy);
    public void setAltitude(float altitude);
    public void setBearing(float bearing);
    public void setSpeed(float speed);
    public void setTime(long ms);
}
