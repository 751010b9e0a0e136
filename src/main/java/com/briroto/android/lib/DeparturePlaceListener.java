/*
 * Completes a departure when a place arrives, handing the place and departureTrigger to manager,
 * so both fields must be set before onPlaceReceived runs.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDepartureTrigger;
import com.briroto.android.api.GPlace;

public final class DeparturePlaceListener implements PlaceListener {
    @Override
    public void onPlaceReceived(GPlace place)
    {
        this.manager.completeDeparture(place, this.departureTrigger);
    }

    public TriggersManager     manager;
    public GDepartureTrigger   departureTrigger;
}
