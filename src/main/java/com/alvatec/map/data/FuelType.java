package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.ha;

/**
 * FuelType class has sub category information, like fuel category.
 *
 */
public class FuelType implements NBIObject {
    // implementation
    private ha type;

    /**
     * Constructor for the FuelType class.
     *
     * @param type An object of FuelType.
     */
    public FuelType(Object type) {
        // The object must be an ha, otherwise the cast throws ClassCastException.
        this.type = (ha) type;
    }

    /**
     * This method returns the brand name of fuel type.
     *
     * @return A string which contains brand name of fuel type
     */
    public String getBrandName() {
        // The brand, type code and type name are read from the wrapped ha on each call.
        return type.getBrandName();
    }

    /**
     * @see com.alvatec.common.NBIObject#getInternalObject()
     */
    public Object getInternalObject() {
        return type;
    }

    /**
     * This method returns the type code of the fuel.
     *
     * @return A string which contains type code of the fuel
     */
    public String getTypeCode() {
        return type.getTypeCode();
    }

    /**
     * This method returns the type name of the fuel.
     *
     * @return A string which contains type name of the fuel
     */
    public String getTypeName() {
        return type.getTypeName();
    }
}
