package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GLocation;

public final class LocationChangeListener implements GEventListener {
    public GBriroto briroto;
    public AutoProxArrivalMonitor locationTarget;

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        // Reacts only to type 1 events with bit 0x100 set. The location is read from the stored
        // briroto's self user, not from the event.
        if ((1 == type) && (0 != (code & 0x100))) {
            GLocation currentLocation = this.briroto.getUserManager().getSelf().getLocation();
            locationTarget.locationChanged(currentLocation);
        }
    }
}
