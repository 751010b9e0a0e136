package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;

/**
 * A set of map content driven by the manager: started with the briroto and provider, given the
 * configuration and the provider's events, and asked for the region it wants to show.
 */
public interface GMapLayer extends GCommon
{
    void start(GBriroto briroto, GMapProvider mapProvider);
    void stop();
    void setLayerListener(GMapLayerListener layerListener);
    void setConfiguration(GPrimitive configuration);
    void setFollowingMode(int followingMode);
    int getFollowingMode();
    GMapRegion getFollowRegion();
    void mapRegionWasChanged(boolean locallyInitiated);
    void userMapMovement();
    void locationWasTapped(GLatLng location);
    void locationWasLongPressed(GLatLng location);
    void annotationWasSelected(GMapAnnotation annotation);
}
