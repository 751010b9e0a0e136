/*
 * Contract for a turn-by-turn navigation controller that also receives turn-by-turn events. It
 * covers start and stop, pausing, navigating, adding and removing tickets, refreshing the route,
 * changing travel mode and reporting the destination.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GLatLng;

public interface TurnByTurnController extends GTurnByTurnListener
{
    void start(GBrirotoPrivate briroto);
    void stop();

    void setPaused(boolean isPaused);
    void setNavigating(boolean isNavigating);

    void addTicket(GTicketPrivate incident);
    void removeTicket(GTicketPrivate incident);
    void refreshRoute();

    void updateTravelMode(GTravelMode mode);
    GLatLng getDestination();
    boolean hasRoute();
}
