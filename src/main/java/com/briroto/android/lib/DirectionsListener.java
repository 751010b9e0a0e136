package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.Helpers;

/**
 * Listener which forwards directions results or Briroto events to a RouteTracker,
 * depending on its mode.
 *
 */
public final class DirectionsListener implements GEventListener
{
    /**
     * Creates a DirectionListener.
     */
    public DirectionsListener(int mode)
    {
        m_mode = mode;
    }

    /**
     * @see com.briroto.android.api.GEventListener#eventsOccurred(GBriroto, int, int, Object)
     */
    @Override
    public final void eventsOccurred(GBriroto briroto, int type1, int type2, Object obj1)
    {
        // Mode 0 follows one directions object; every other mode reacts to Briroto events instead.
        switch (m_mode) {
            case 0:
                // Directions component events.
                if (19 == type1) {
                    // Bits 1 and 2 match the found and failed notifications of DirectionsImpl;
                    // both go through updateRoute.
                    if ((type2 & 3) != 0) {
                        // Directions were found or the lookup failed.
                        Debug.log(3, "[DirectionListener.eventsOccurred] Directions Changed");
                        GDirectionsPrivate directions = (GDirectionsPrivate)obj1;
                        // m_directions must be set before any event arrives; it is passed straight
                        // to the static RouteTracker calls.
                        RouteTracker.handleRouteUpdate(m_directions, directions.getEtaTs(), directions.getEta(), directions.getTrack(), directions.getNavigationSteps());
                        // The listener detaches after the one result, so later events from this
                        // directions object are not forwarded.
                        directions.removeListener(Helpers.wrapThis(this));
                    }
                    else if ((type2 & 4) != 0) {
                        // No route was found.
                        Debug.log(3, "[DirectionListener.eventsOccurred] Directions Not Found");
                        GDirectionsPrivate directions = (GDirectionsPrivate)obj1;
                        RouteTracker.handleDirections(m_directions, directions);
                        directions.removeListener(Helpers.wrapThis(this));
                    }
                }
                return;
            default:
                if (1 == type1 && (type2 & 0x100) != 0) {
                    RouteTracker.handlePeriodicCheck(m_directions);
                }
                return;
        }
    }

    /**
     * Route tracker to notify.
     */
    public RouteTracker m_directions;

    /**
     * Mode.
     */
    public final int m_mode;
}
