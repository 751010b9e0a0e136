/*
 * Carries the details shown when someone arrives for a pickup: stall label, license plate, car
 * make, model and colour, and whether pickup happens in store. clone builds a fresh instance field
 * by field through the setters. merge overwrites every field from another instance of the public
 * type.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPickupArrivalData;

/**
 * Implementation for GPickupArrivalData and internal data.
 */
public class PickupArrivalData implements GPickupArrivalDataPrivate
{
    public String          stallLabel;
    public String          licensePlate;
    public String          carMake;
    public String          carModel;
    public String          carColor;
    /**
     * Starts false, so a new instance means kerbside rather than in-store until set otherwise.
     */
    public boolean         pickupInStore = false;

    /***************************************/
    /*** GPickupArrivalData methods        ***/
    /***************************************/

    @Override
    public boolean isPickupInStore()
    {
        return pickupInStore;
    }

    @Override
    public String getStallLabel() {
        return stallLabel;
    }

    @Override
    public String getLicensePlate() {
        return licensePlate;
    }

    @Override
    public String getCarMake() {
        return carMake;
    }

    @Override
    public String getCarModel() {
        return carModel;
    }

    @Override
    public String getCarColor() {
        return carColor;
    }


    /***************************************/
    /*** GPickupArrivalDataPrivate methods ***/
    /***************************************/

    @Override
    public GPickupArrivalDataPrivate clone() {
        // Clone it.
        PickupArrivalData pad = new PickupArrivalData();
        // The copy shares the same String references; since Java strings are immutable, later
        // setter calls on either object do not affect the other.
        pad.setStallLabel(stallLabel);
        pad.setLicensePlate(licensePlate);
        pad.setCarMake(carMake);
        pad.setCarModel(carModel);
        pad.setCarColor(carColor);
        pad.setPickupInStore(pickupInStore);

        return pad;
    }

    @Override
    public void merge(GPickupArrivalData pickupArrivalData) {
        // Unlike a partial update, every field is replaced, so a null in the source clears the
        // local value. The argument itself must be non-null or the first getter call throws.
        stallLabel = pickupArrivalData.getStallLabel();
        licensePlate = pickupArrivalData.getLicensePlate();
        carMake = pickupArrivalData.getCarMake();
        carModel = pickupArrivalData.getCarModel();
        carColor = pickupArrivalData.getCarColor();
        pickupInStore = pickupArrivalData.isPickupInStore();
    }

    @Override
    public void setPickupInStore(boolean pickupInStore) {
        this.pickupInStore = pickupInStore;
    }

    @Override
    public void setStallLabel(String stallLabel) {
        this.stallLabel = stallLabel;
    }

    @Override
    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    @Override
    public void setCarMake(String carMake) {
        this.carMake = carMake;
    }

    @Override
    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    @Override
    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }
}
