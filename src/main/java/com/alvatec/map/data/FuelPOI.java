package com.alvatec.map.data;

import nbisdk.bo;

/**
 * FuelPOI class has fuel information associated with a particular POI.
 *
 */
public class FuelPOI extends POI {
    // implementation
    private bo fuelPoi;

    /**
     * Constructor for FuelPOI object.
     *
     * @param fuelPoi an object of FuelPOI.
     */
    public FuelPOI(Object fuelPoi) {
        // The same object goes to the POI superclass and is cast to bo here, so it must suit both.
        super(fuelPoi);
        this.fuelPoi = (bo) fuelPoi;
    }

    /**
     * This method is used to return the fuelplace object
     *
     * @see com.alvatec.map.data.FuelPlace
     * @return An object of FuelPlace which contains information related to fuel
     */
    public FuelPlace getFuelPlace() {
        // Each call wraps what bL returns in a new FuelPlace.
        return new FuelPlace(fuelPoi.bL());
    }

    /**
     * @see com.alvatec.common.NBIObject#getInternalObject()
     */
    public Object getInternalObject() {
        return fuelPoi;
    }
}
