package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GDrawable;

/**
 * Shows places as icon markers; a tapped marker is reported, one can be selected.
 */
public interface GMapLayerMarkers extends GMapLayer
{
    void setMapLayerMarkersListener(GMapLayerMarkersListener listener);
    void addMarker(GPlace place, GDrawable icon);
    void setSelectedMarker(GPlace place);
}
