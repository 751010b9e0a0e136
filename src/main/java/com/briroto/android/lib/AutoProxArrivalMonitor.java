/*
 * Watches each ticket's destination for arrival and reports the arrived ticket to a single
 * callback. start builds the region table, a RegionProximityMonitor on the Briroto handler, a
 * relay that points back to this monitor, and a LocationChangeListener registered on Briroto.
 * ticketAdded builds a region around the ticket's destination, keeps it in the regions table,
 * starts monitoring it, and logs a diagnostic event. locationChanged passes each location on to
 * the provider. regionEntered maps a region back to its ticket, logs the arrival and notifies the
 * callback. The table must exist between start and stop, because ticketAdded, ticketRemoved, flush
 * and regionEntered all read it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class AutoProxArrivalMonitor implements TicketSubsystem
{
    @Override
    public void start(GBriroto briroto)
    {
        // The table is rebuilt on every start, so a restarted monitor begins with no monitored
        // tickets.
        regions = new GHashtable<GTicket, GRegion>();

        this.briroto = briroto;
        provider = new RegionProximityMonitor(briroto.getHandler());
        // The relay holds a wrapped reference to this monitor, which is the route by which the
        // proximity provider reports back here.
        ProximityRelay relay = new ProximityRelay();
        relay.listener = Helpers.wrapThis(this);
        provider.setProximityListener(relay);

        // The listener keeps this monitor as its location target and keeps its own Briroto
        // reference, which stop later uses to unregister it.
        ticketListener = new LocationChangeListener();
        ticketListener.locationTarget = Helpers.wrapThis(this);
        ticketListener.briroto = this.briroto;
        // stop removes the same listener from ticketListener.briroto, so start must have run
        // first.
        this.briroto.addListener(Helpers.wrapThis(ticketListener));
    }

    @Override
    public void stop()
    {
        // flush must run before regions is nulled, because it walks regions and calls
        // ticketRemoved, which uses both regions and provider.
        flush();
        regions = null;

        // Clearing the callback means nothing is reported after stop.
        listener = null;

        ticketListener.briroto.removeListener(Helpers.wrapThis(ticketListener));
        ticketListener = null;

        briroto = null;
    }

    @Override
    public void addListener(TicketCallback l)
    {
        // Only one callback is kept, so a second call replaces the first.
        listener = l;
    }

    @Override
    public void setConfig(GPrimitive config)
    {
    }

    @Override
    public void ticketAdded(GTicket ticket)
    {
        GLatLng dest = ticket.getDestination();
        String id = ticket.getId();

        // The region is centred on the destination, uses the fixed FENCE_RADIUS and PING_RADIUS
        // values, and carries the ticket id.
        GRegion region = new RegionData(dest.getLatitude(), dest.getLongitude(), FENCE_RADIUS, PING_RADIUS, id);

        // regionEntered and ticketRemoved use this entry later to pair the region with its ticket.
        regions.put(ticket, region);

        provider.startMonitoring(region);

        GBrirotoPrivate g = (GBrirotoPrivate) briroto;
        g.getDiagnosticsManager().logEvent(ticket, Helpers.staticString(DIAG_DETECTION_CATEGORY),
                Helpers.staticString(DIAG_AUTOPROX_i_PROVIDER), Helpers.staticString(DIAG_START_TRACKING),
                DIAG_ANDROID_LIB_REC_ID);
    }

    public void locationChanged(GLocation location)
    {
        provider.locationChanged(location);
    }

    @Override
    public void ticketRemoved(GTicket ticket)
    {
        // A ticket that was never added, or was already removed, has no region, so stopMonitoring
        // is skipped and the remove changes nothing.
        GRegion region = regions.get(ticket);
        if (null != region)
        {
            provider.stopMonitoring(region);
        }
        regions.remove(ticket);
    }

    public void regionEntered(GRegion region)
    {
        // Get the ticket associated with this region (the last match wins).
        GTicket ticket = null;
        // Regions are compared by identity, so only the exact object created in ticketAdded
        // matches, and the loop keeps going after a hit.
        for (Enumeration<GTicket> keys = regions.keys(); keys.hasMoreElements(); )
        {
            GTicket currentTicket = keys.nextElement();
            GRegion currentRegion = regions.get(currentTicket);
            if (currentRegion == region)
            {
                ticket = currentTicket;
            }
        }

        // A region with no ticket, for example one already removed, produces no log entry and no
        // callback.
        if (null != ticket)
        {
            // The log line is written only at debug level 1 or lower.
            if (Debug.getLevel() <= 1)
            {
                Helpers.log(1, "[Ticket arrival triggered] Provider: AutoProxProvider ");
            }

            GBrirotoPrivate g = (GBrirotoPrivate) briroto;
            g.getDiagnosticsManager().logEvent(ticket, Helpers.staticString(DIAG_DETECTION_CATEGORY),
                    Helpers.staticString(DIAG_AUTOPROX_i_PROVIDER), Helpers.staticString(DIAG_ARRIVAL_DETECTED),
                    DIAG_ANDROID_LIB_REC_ID);

            // Notify the listener.
            if (null != listener)
            {
                listener.onTicket(ticket);
            }
        }
    }

    @Override
    public void flush()
    {
        // The keys are copied first because ticketRemoved deletes entries from regions, which must
        // not change while it is being enumerated. With three tickets, the vector holds three
        // entries, ticketRemoved runs three times, and regions ends up empty.
        GVector tickets = new GVector();
        for (Enumeration<GTicket> keys = regions.keys(); keys.hasMoreElements(); )
        {
            GTicket ticket = keys.nextElement();
            tickets.addElement(ticket);
        }

        final int length = tickets.length();
        for (int i = 0; i < length; ++i)
        {
            GTicket ticket = (GTicket) tickets.at(i);
            ticketRemoved(ticket);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////

    public GBriroto briroto;
    public TicketCallback listener;
    public GProximityProvider provider;
    public GHashtable<GTicket, GRegion> regions;
    public LocationChangeListener ticketListener;

    private static final String DIAG_DETECTION_CATEGORY = "arrival_detection";
    private static final String DIAG_AUTOPROX_i_PROVIDER = "autoprox_arrival_provider";
    private static final String DIAG_START_TRACKING = "tracking_started";
    private static final String DIAG_ARRIVAL_DETECTED = "arrival_detected";
    /**
     * The same record id is passed with both the tracking-started event and the arrival event.
     */
    private static final long DIAG_ANDROID_LIB_REC_ID = 43L;

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    private static final double FENCE_RADIUS = 60.0;
    private static final double PING_RADIUS = 3.0;
}
