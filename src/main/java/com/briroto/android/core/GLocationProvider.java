package com.briroto.android.core;

public interface GLocationProvider extends GCommon
{
    void setLocationListener(GLocationListener listener);

    void start();

    void stop();

    boolean isStarted();

    boolean isLocationServicesEnabled();

    GLocation getLastKnownLocation();

    int getLocationPermission();

    int getLocationAccuracyAuth();

    void applyProfile(GLocationProfile profile);
}
