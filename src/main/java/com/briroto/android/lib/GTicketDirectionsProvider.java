/*
 * A directions listener that is started and stopped against a Briroto instance, takes tickets in
 * and out, and exposes a destination, a ticket check and recalc.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;

interface GTicketDirectionsProvider extends GDirectionsListener
{
    void start(GBrirotoPrivate briroto);
    void stop();

    GLatLng getDestination();
    boolean hasTickets();

    void addTicket(GTicketPrivate ticket);
    void recalc();
    void removeTicket(GTicketPrivate ticket);
}
