package com.briroto.android.core;

public interface GProximityProvider extends GCommon
{
    void setProximityListener(GProximityListener listener);
    void locationChanged(GLocation location);
    void startMonitoring(GArray<GRegion> regions);
    void startMonitoring(GRegion region);
    void stopMonitoring(GRegion region);
    GArray<GRegion> detachRegions();
}
