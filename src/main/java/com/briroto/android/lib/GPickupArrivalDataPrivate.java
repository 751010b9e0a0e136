package com.briroto.android.lib;

import com.briroto.android.api.GPickupArrivalData;

public interface GPickupArrivalDataPrivate extends GPickupArrivalData
{
    public void merge(GPickupArrivalData pickupArrivalData);
    public void setPickupInStore(boolean pickupInStore);
    public void setStallLabel(String stallLabel);
    public void setLicensePlate(String licensePlate);
    public void setCarMake(String carMake);
    public void setCarModel(String carModel);
    public void setCarColor(String carColor);
    public GPickupArrivalDataPrivate clone();
}
