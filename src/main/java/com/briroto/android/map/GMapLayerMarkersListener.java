package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;

public interface GMapLayerMarkersListener extends GCommon
{
    void markerWasTapped(GMapLayerMarkers layer, GPlace place);
}
