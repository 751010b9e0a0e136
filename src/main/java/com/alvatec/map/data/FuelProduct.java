package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.ex;

/**
 * FuelProduct class has the fuel product information like fuel category, fuel type etc.
 *
 */
public class FuelProduct implements NBIObject {
    // implementation
    private ex product;

    /**
     * Constructor for the FuelProduct class.
     *
     * @param product An object of FuelProduct.
     */
    public FuelProduct(Object product) {
        // The object must be an ex, otherwise the cast throws ClassCastException.
        this.product = (ex) product;
    }

    /**
     * This method returns the fuel price.
     *
     * @see com.alvatec.map.data.Price
     * @return Price of the fuel, represented in the price object of Price class.
     */
    public Price getFuelPrice() {
        // Each call wraps what eL returns in a new Price.
        return new Price(product.eL());
    }

    /**
     * This method is used to return the fuel type.
     *
     * @see com.alvatec.map.data.FuelType
     * @return Fuel type within the category
     */
    public FuelType getFuelType() {
        // Each call wraps what eM returns in a new FuelType.
        return new FuelType(product.eM());
    }

    /**
     *  Get fuel unit enumeration as integer. NAVBLU_FUEL_UNIT_GALLON or
     *  NAVBLU_FUEL_UNIT_LITRE.
     *
     * @return integer values corresponding to NAVBLU_FUEL_UNIT_GALLON or
     *  NAVBLU_FUEL_UNIT_LITRE
     */
    public short getFuelUnit() {
        // The unit is returned as a short exactly as stored; this class defines no unit constants.
        return product.getFuelUnit();
    }

    /**
     * @see com.alvatec.common.NBIObject#getInternalObject()
     */
    public Object getInternalObject() {
        return product;
    }

    /**
     * This method returns whether the current product has the average price
     *
     * @return Boolean value, whether the current product has the average price
     */
    public boolean isAverage() {
        // The average and low flags are independent reads, and this class does not check whether
        // both are set.
        return product.isAverage();
    }

    /**
     * This method returns whether the current product has the lowest price
     *
     * @return Boolean value, whether the current product has the lowest price
     */
    public boolean isLow() {
        return product.isLow();
    }
}
