/*
 * Adds only a start/stop lifecycle, bound to the GBrirotoPrivate platform, to the public
 * GRoutingRateCalculator.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GRoutingRateCalculator;

public interface GRoutingRateCalculatorPrivate extends GRoutingRateCalculator
{
    public void start(GBrirotoPrivate _briroto);

    public void stop();
}
