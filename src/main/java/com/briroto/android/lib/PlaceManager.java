package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Manages places and place listeners, with a start and stop lifecycle bound to a GBriroto.
 */
public interface PlaceManager extends GCommon
{
    public void addPlace(GPlace place);
    public void removePlace(GPlace place);
    public void clearPlaces();
    public void addPlaceListener(PlaceListener listener);

    public void setConfig(GPrimitive config);

    public void start(GBriroto briroto);
    public void stop();
}
