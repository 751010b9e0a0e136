package com.briroto.android.api;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationProvider;

public interface GLocationManager extends GEventSink
{
    GLocation getLocation();
    int stopLocation(boolean allOff);
    int startLocation();
    void enableProfiles(boolean enable);
    void updateProfile(boolean force);
    int getLocationState();
    void enableFiltering(boolean enable);
    void setLocationProvider(GLocationProvider provider);
    int getLocationPermission();
    int getLocationAccuracyAuthorization();
}
