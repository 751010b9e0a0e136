/*
 * Adds one call to the private handoff provider that passes a flight number, its data and an
 * isCurrent flag.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

interface GGogoService extends GHandoffProviderPrivate
{
    void flightDetected(String flightNumber, GPrimitive flightViewData, boolean isCurrent);
}
