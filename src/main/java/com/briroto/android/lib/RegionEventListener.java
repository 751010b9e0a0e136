/*
 * Forwards region arrivals: events of type 8 whose eventData1 has bit 0x10 set go to zoneHandler,
 * with eventData2 cast to GRegion; all other events are ignored.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GRegion;

public final class RegionEventListener implements GEventListener {
    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventData1, Object eventData2)
    {
        if ((8 == eventType) && ((eventData1 & 0x10) != 0)) {
            GRegion region = (GRegion)eventData2;
            zoneHandler.onRegionArrived(region);
        }
    }

    public PlatformArrivalProvider zoneHandler;
    public GLocationManagerPrivate locationManager; 
}
