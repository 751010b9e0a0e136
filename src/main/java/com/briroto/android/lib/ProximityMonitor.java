/*
 * Bridges location manager events to a proximity listener. start registers this object with the
 * manager and stores the callback. The monitoring calls pass regions straight through, and stop
 * unregisters this object and clears both fields. Event type 8 with flag 0x10 reports a region
 * entry and with flag 0x20 a region exit, passing the parent object cast to GRegion.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Helpers;

public final class ProximityMonitor implements RegionMonitor, GEventListener 
{
    public GLocationManagerPrivate locationManager;
    public GProximityListener proximityListener;
    
    @Override
    public void eventsOccurred(final GBriroto briroto, int type, int flags, final Object parent) {
        if (8 == type) {
            // When both bits are set, only the entry is reported, because 0x10 is checked first.
            if (0 != (flags & 0x10)) {
                if (null != proximityListener) {
                    proximityListener.regionEntered((GRegion)parent);
                }
            }
            else if (0 != (flags & 0x20)) {
                if (null != proximityListener) {
                    proximityListener.regionLeft((GRegion)parent);
                }
            }
        }
    }

    @Override
    public void startMonitoring(GRegion region) {
        locationManager.startMonitoring(region);
    }

    @Override
    public void stop() {
        // start must come before stop or either monitoring call, since locationManager is null
        // before start and after stop.
        locationManager.removeListener(Helpers.wrapThis(this));
        locationManager = null;
        proximityListener = null;
    }

    @Override
    public void stopMonitoring(GRegion region) {
        locationManager.stopMonitoring(region);
    }

    @Override
    public void start(final GBrirotoPrivate briroto, final GProximityListener listener)
    {
        this.locationManager = briroto.getLocationManagerPrivate();
        this.proximityListener = listener;
        this.locationManager.addListener( Helpers.wrapThis(this) );
    }
}
