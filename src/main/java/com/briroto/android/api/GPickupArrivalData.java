package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GPickupArrivalData extends GCommon
{
    String getStallLabel();
    String getLicensePlate();
    String getCarMake();
    String getCarModel();
    String getCarColor();
    boolean isPickupInStore();
}
