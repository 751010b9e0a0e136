package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GPrimitive;

/**
 * Shows places; one can be selected, and a long press can drop a pin.
 */
public interface GMapLayerPlaces extends GMapLayer
{
    void setMapLayerPlacesListener(GMapLayerPlacesListener listener);
    void addPlace(GPlace place);
    void addPlace(GPlace place, GPrimitive style);
    void removePlace(GPlace place);
    void setPlaceStyle(GPlace place, GPrimitive style);
    void setSelectedPlace(GPlace place);
    void enableDroppedPin();
    void disableDroppedPin();
}
