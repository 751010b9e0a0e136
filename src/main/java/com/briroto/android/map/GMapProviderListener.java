package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * What a map provider reports back: taps, long presses, marker taps and camera moves.
 */
public interface GMapProviderListener extends GCommon
{
    void annotationWasSelected(GMapAnnotation annotation);
    void locationWasTapped(GLatLng location);
    void locationWasLongPressed(GLatLng location);
    void mapRegionWasChanged(boolean locallyInitiated);
    void userMapMovement();
}
