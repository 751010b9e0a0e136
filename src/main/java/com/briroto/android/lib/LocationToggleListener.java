package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;

/**
 * Listener that starts or stops location updates when the matching event flag is set.
 */
public final class LocationToggleListener implements GEventListener
{
    /* GEventListener */
    @Override
    public final void eventsOccurred(GBriroto briroto, int type1, int type2, Object cookie)
    {
        // Only bit 2 of type2 is checked, and type1 is ignored. Any event carrying that bit
        // triggers startStopLocation.
        if ((type2 & 2) != 0) {
            ((GBrirotoPrivate)briroto).startStopLocation();
        }
    }
}
