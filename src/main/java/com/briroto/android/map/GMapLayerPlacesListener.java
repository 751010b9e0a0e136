package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;

public interface GMapLayerPlacesListener extends GCommon
{
    void placeWasSelected(GMapLayerPlaces layer, GPlace place);
    void pinWasDropped(GMapLayerPlaces layer, GPlace place);
}
