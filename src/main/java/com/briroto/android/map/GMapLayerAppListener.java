package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

public interface GMapLayerAppListener extends GCommon
{
    void userWasSelected(GMapLayerApp layer, GUser user);
    void userDestinationWasSelected(GMapLayerApp layer, GUser user);
    void appLayerLockWasBroken(GMapLayerApp layer);
    void locationWasTapped(GLatLng location);
    void locationWasLongPressed(GLatLng location);
}
