package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GPickupArrivalDataBuilder extends GCommon
{
    void setLicensePlate(String licensePlate);
    void setCarModel(String carModel);
    void setCarMake(String carMake);
    void setCarColor(String carColor);
    void setPickupInStore(boolean pickupInStore);
    void setStallLabel(String stallLabel);
    GPickupArrivalData getPickupArrivalData();
}
