package com.alvatec.map.data;

import nbisdk.gf;

/**
 * FuelPlace class has fuel information associated with a particular place.
 *
 */
public class FuelPlace extends Place {
    // implementation
    private gf fuelPlace;

    /**
     * Constructor for FuelPlace object.
     *
     * @param fuelPlace an object of FuelPlace.
     */
    public FuelPlace(Object fuelPlace) {
        // The same object goes to the Place superclass and is cast to gf here, so it must suit
        // both.
        super(fuelPlace);
        this.fuelPlace = (gf) fuelPlace;
    }

    /**
     * This method is used to return the fuel product information.
     *
     * @see com.alvatec.map.data.FuelProduct
     * @param index Index of the product associated with the fuel category.
     * @return An object of FuelProduct class.
     * @throws IndexOutOfBoundsException
     */
    public FuelProduct getFuelProduct(int index)
        throws IndexOutOfBoundsException {

        // Each call wraps what Z returns in a new FuelProduct. Use indexes from 0 to
        // getFuelProductCount() - 1.
        return new FuelProduct(fuelPlace.Z(index));
    }

    /**
     * This method is used to get the number of fuel products associated with a category.
     *
     * @return Number of fuel products available.
     */
    public int getFuelProductCount() {
            // The product count is the value returned by fb.
            return fuelPlace.fb();
    }

    /**
     * @see com.alvatec.common.NBIObject#getInternalObject()
     */
    public Object getInternalObject() {
        return fuelPlace;
    }
}
