/*
 * Forwards event type 19 to RoutePlanner.onDirectionsLoaded for the stored planner when bit 1 of
 * the second type is set; every other event is ignored.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;

public final class TicketEventListener implements GEventListener
{
    @Override
    public final void eventsOccurred(GBriroto briroto, int type1, int type2, Object object)
    {
        if (19 == type1) {
            if (0 != (type2 & 1)) {
                RoutePlanner.onDirectionsLoaded(m_target);
            }
        }
    }

    public RoutePlanner m_target;
}
