package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * This interface provides a way to control the rate at which location updates should be 
 * transmitted to observers.
 */
public interface GDataRateCalculator extends GCommon
{
    /**
     * Set whether the rate calculator is on or off.
     *
     * @param enabled Whether it should be on or off.
     */
    void setEnabled(boolean enabled);

    /**
     * Set a configuration for this rate calculator.
     *
     * @param config The GPrimitive configuration.
     */
    void setConfig(GPrimitive config);

}
