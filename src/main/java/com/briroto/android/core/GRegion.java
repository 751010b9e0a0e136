package com.briroto.android.core;

public interface GRegion extends GLatLng, GPersistable, GComparable
{
    String getId();

    double getRadius();

    double getAccuracy();
}
