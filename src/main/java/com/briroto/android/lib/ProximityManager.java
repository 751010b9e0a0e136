/*
 * Forwards region monitoring to a proximity provider that is created on start and released on
 * stop. Monitoring calls made before start or after stop are ignored, because the provider field
 * is then null.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.HalFactory;

public final class ProximityManager implements RegionMonitor
{
    @Override
    public final void start(GBrirotoPrivate briroto, GProximityListener listener)
    {
        proximityProvider = HalFactory.createProximityProvider(briroto.getContextHolder().getContext());
        proximityProvider.setProximityListener(listener);
    }

    @Override
    public final void stop()
    {
        // Detaches the listener set in start from the provider, then drops the reference.
        GProximityProvider proxProvider = proximityProvider;
        proximityProvider = null;
        if (null != proxProvider)
        {
            proxProvider.setProximityListener(null);
        }
    }

    @Override
    public final void startMonitoring(GRegion region)
    {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        GProximityProvider proxProvider = proximityProvider;
        if (null != proxProvider)
        {
            proxProvider.startMonitoring(region);
        }
    }

    @Override
    public final void stopMonitoring(GRegion region)
    {
        GProximityProvider proxProvider = proximityProvider;
        if (null != proxProvider)
        {
            proxProvider.stopMonitoring(region);
        }
    }

    /**
     * Null until start, and again after stop.
     */
    public GProximityProvider proximityProvider;
}
