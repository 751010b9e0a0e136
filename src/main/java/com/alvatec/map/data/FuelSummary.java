package com.alvatec.map.data;

/**
 * FuelSummary class has fuel summery information, like average fuel price, fuel with low price etc.
 * This information gives the summary of all fuels the user can get.
 *
 */
public class FuelSummary {
    private FuelProduct average;
    private FuelProduct low;

    /**
     * Constructor for the FuelSummary class
     *
     * @param average FuelProduct object which represents the average summary of fuel
     * @param low  FuelProduct object which represents the low summary of fuel
     */
    public FuelSummary(FuelProduct average, FuelProduct low) {
        // Both products are stored as given. Either one may be null, and they are never compared
        // with each other.
        this.average = average;
        this.low = low;
    }

    /**
     * Get the average summary of the fuel.
     *
     * @return FuelProduct which represents the average summary of fuel.
     */
    public FuelProduct getAverage() {
        return average;
    }

    /**
     * Get the low summary of the fuel.
     *
     * @return FuelProduct which represents the low summary of fuel.
     */
    public FuelProduct getLow() {
        return low;
    }
}
