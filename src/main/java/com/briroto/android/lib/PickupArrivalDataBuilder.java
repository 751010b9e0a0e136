/*
 * Builds pickup-arrival data by applying setters to a private working object: an empty instance
 * when given null, otherwise a clone of the input, so the setters write to the clone rather than
 * the argument. getPickupArrivalData returns that working object without copying, so later setters
 * keep changing it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPickupArrivalData;
import com.briroto.android.api.GPickupArrivalDataBuilder;

public class PickupArrivalDataBuilder implements GPickupArrivalDataBuilder
{
    public PickupArrivalDataBuilder(GPickupArrivalData pickupArrivalData)
    {
        if (pickupArrivalData == null)
        {
            _pickupArrivalData = new PickupArrivalData();
        }
        else
        {
            // The argument must implement GPickupArrivalDataPrivate; any other type throws
            // ClassCastException.
            _pickupArrivalData = ((GPickupArrivalDataPrivate)pickupArrivalData).clone();
        }
    }

    @Override
    public void setLicensePlate(String licensePlate)
    {
        _pickupArrivalData.setLicensePlate(licensePlate);
    }

    @Override
    public void setCarModel(String carModel)
    {
        _pickupArrivalData.setCarModel(carModel);
    }

    @Override
    public void setCarMake(String carMake)
    {
        _pickupArrivalData.setCarMake(carMake);
    }

    @Override
    public void setCarColor(String carColor)
    {
        _pickupArrivalData.setCarColor(carColor);
    }

    @Override
    public void setPickupInStore(boolean pickupInStore)
    {
        _pickupArrivalData.setPickupInStore(pickupInStore);
    }

    @Override
    public void setStallLabel(String stallLabel)
    {
        _pickupArrivalData.setStallLabel(stallLabel);
    }

    @Override
    public GPickupArrivalData getPickupArrivalData()
    {
        return _pickupArrivalData;
    }

    public GPickupArrivalDataPrivate _pickupArrivalData;
}
