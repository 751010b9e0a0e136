package com.briroto.android.core;

public interface GLocation extends GLatLng
{
    long getTime();
    float getHAccuracy();
    float getSpeed();
    float getBearing();
    boolean hasBearing();
    boolean hasSpeed();
    boolean hasHAccuracy();
    float getAltitude();
    boolean hasAltitude();
    boolean hasTime();
    float distanceTo(GLatLng point);
    float getVAccuracy();
    boolean hasVAccuracy();
    int getProvider();
    GLocation clone();
    float distanceToSegment(GLatLng startPoint, GLatLng endPoint);
    GLocation closestPointOnSegment(GLatLng startPoint, GLatLng endPoint);
    boolean hasProvider();
}
