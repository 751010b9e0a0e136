package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;

/**
 * Listener that clears the raw locations of a track when the watched state flag is reported.
 */
public final class TrackClearListener implements GEventListener
{
    /* GEventListener */
    @Override
    public final void eventsOccurred(GBriroto briroto, int type1, int type2, Object cookie)
    {
        // Both conditions are required, and other bits may be set in type2 as well. track must be
        // assigned before any event arrives.
        if ((GEP.LISTENER_PLATFORM == type1) && ((type2 & GEP.PLATFORM_SHARING) != 0)) {
            track.getLocationsRaw().clear();
        }
    }

    /**
     * Track whose raw locations are cleared.
     */
    public GTrackPrivate track;
}
