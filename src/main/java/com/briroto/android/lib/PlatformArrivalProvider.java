/*
 * Detects ticket arrival by monitoring a region around each ticket's destination. start registers
 * a RegionEventListener holding the location manager and this provider; ticketAdded builds a
 * region from the destination and _arrivalRadius, keyed by the ticket id, stores it on the ticket
 * and starts monitoring, and ticketRemoved undoes both. onRegionArrived checks the event against
 * the last known location with _filterRadius before telling the single TicketCallback. stop must
 * follow start: it flushes every region, drops the map and unregisters the listener.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class PlatformArrivalProvider implements TicketSubsystem
{
    @Override
    public void start(GBriroto briroto)
    {
        // A new map on each start; the ticket methods rely on start having run, since _ticketsById
        // and _locationManager are null before it.
        _ticketsById = new GHashtable<String, GTicket>();
        _briroto = briroto;
        _locationManager = (GLocationManagerPrivate) _briroto.getLocationManager();

        _locationWatcher = new RegionEventListener();
        PlatformArrivalProvider provider = Helpers.wrapThis(this);
        _locationWatcher.locationManager = _locationManager;
        _locationWatcher.zoneHandler = provider;
        // The same wrapped watcher is removed in stop through the location manager it stores.
        _locationManager.addListener(Helpers.wrapThis(_locationWatcher));
    }

    @Override
    public void stop()
    {
        flush(); //Removes all regions we are currently watching.
        // Until the next start there is no map, so ticketAdded and flush have nothing to work on.
        _ticketsById.clear();
        _ticketsById = null;

        _locationWatcher.locationManager.removeListener(Helpers.wrapThis(_locationWatcher));
        _locationWatcher = null;

        _briroto = null;
    }

    @Override
    public void flush()
    {
        // Tickets are copied out first because ticketRemoved deletes entries from _ticketsById,
        // which would disturb the key enumeration.
        GVector<GTicket> tickets = new GVector<GTicket>();
        for (Enumeration<String> e = _ticketsById.keys(); e.hasMoreElements();)
        {
            String key = e.nextElement();
            tickets.addElement(_ticketsById.get(key));
        }

        int max = tickets.length();
        for (int i = 0; i < max; ++i)
        {
            ticketRemoved(tickets.at(i));
        }
    }

    @Override
    public void setConfig(GPrimitive config)
    {
        if (config != null)
        {
            String filterRadiusKey = Helpers.staticString("filter_radius");
            String arrivalRadiusKey = Helpers.staticString("arrival_radius");
            // A missing key keeps the current value, so a partial config changes only what it
            // names; a null config changes nothing.
            if (config.hasKey(filterRadiusKey))
            {
                _filterRadius = config.getDouble(filterRadiusKey);
            }
            if (config.hasKey(arrivalRadiusKey))
            {
                _arrivalRadius = config.getDouble(arrivalRadiusKey);
            }
        }
    }

    @Override
    public void addListener(TicketCallback callback)
    {
        // Only one callback is kept; a second call replaces the first.
        _arrivalListener = callback;
    }

    @Override
    public void ticketAdded(GTicket ticket)
    {
        if (ticket != null)
        {
            GTicketPrivate ticketPrivate = (GTicketPrivate)ticket;
            GLatLng glatLng = ticketPrivate.getDestination();
            // A ticket without a destination is never monitored and never enters the map.
            if (glatLng != null)
            {
                String id = ticketPrivate.getId();

                // The ticket id becomes the region id, which onRegionArrived uses to find the
                // ticket again. The radius is read here, so setConfig affects only tickets added
                // later.
                RegionData region = new RegionData(glatLng.getLatitude(), glatLng.getLongitude(), _arrivalRadius, 3.0, id);
                _ticketsById.put(id, ticketPrivate);
                ticketPrivate.setXoaRegion(region);

                _locationManager.startMonitoring(region);

                ((GBrirotoPrivate) _briroto).getDiagnosticsManager().logEvent(ticketPrivate,
                        Helpers.staticString("arrival_detection"),
                        Helpers.staticString("platform_arrival_provider"),
                        Helpers.staticString("tracking_started"),
                        43L
                );
            }
        }
    }

    @Override
    public void ticketRemoved(GTicket ticket)
    {
        if (ticket != null)
        {
            GTicketPrivate ticketPrivate = (GTicketPrivate)ticket;
            GRegion region = ticketPrivate.getXoaRegion();
            // Only tickets with a stored region are unregistered, so removal acts only on tickets
            // that ticketAdded monitored.
            if (region != null)
            {
                _locationManager.stopMonitoring(region);

                String id = ticketPrivate.getId();
                _ticketsById.remove(id);
                ticketPrivate.setXoaRegion(null);
            }
        }
    }

    /**
     * Handles a region entered event for a monitored GRegion.
     *
     */
    public void onRegionArrived(GRegion region)
    {
        if (region != null)
        {
            String id = region.getId();
            // Region ids with no matching ticket, such as one already removed, are ignored.
            GTicket ticket = _ticketsById.get(id);

            if (ticket != null)
            {
                // An arrival farther than _filterRadius from the last known location is dropped
                // without logging or calling the callback.
                if (isLocationClose(region))
                {
                    if (Debug.getLevel() <= 1)
                    {
                        Helpers.log(1, "[Ticket arrival triggered] Provider: PlatformArrivalProvider ");
                    }

                    ((GBrirotoPrivate) _briroto).getDiagnosticsManager().logEvent(ticket,
                            Helpers.staticString("arrival_detection"),
                            Helpers.staticString("platform_arrival_provider"),
                            Helpers.staticString("arrival_detected"),
                            43L
                    );

                    if (_arrivalListener != null)
                    {
                        _arrivalListener.onTicket(ticket);
                    }
                }
            }
        }
    }

    /**
     *
     * @param region GRegion used to determine the distance of the current location.
     * @return true if within {@link #_filterRadius} meters or no location is known yet, else false
     */
    public final boolean isLocationClose(GRegion region)
    {
        GLocation location = _locationManager.getLocationProvider().getLastKnownLocation();
        if (location == null)
        {
            //We cannot determine if this arrival is bogus as we do not have a location yet. Return true 'till we get an update.
            return true;
        }

        double distance = location.distanceTo(region);
        if (Debug.getLevel() <= 1)
        {
            Helpers.log(1, CoreFactory.createStringBuilder(500)
                    .append("[PlatformArrivalProvider.isLocationClose] Distance: ")
                    .append(Helpers.toString(distance, 0))
                    .append(" Filter radius: ")
                    .append(Helpers.toString(_filterRadius, 0))
                    .toString());
        }

        // Example: with the default 1000, a distance of 1200 is filtered out and 800 passes;
        // exactly 1000 also passes, since the test is strictly greater.
        if (distance > _filterRadius)
        {
            Helpers.log(1, "[PlatformArrivalProvider.isLocationClose] Filtering out region entered event with distance > filter radius.");
            return false;
        }
        return true;
    }

    public GBriroto _briroto;
    public GLocationManagerPrivate _locationManager;
    public RegionEventListener _locationWatcher;
    public GHashtable<String, GTicket> _ticketsById;
    public TicketCallback _arrivalListener;
    public double _filterRadius = 1000; //1000 meters default maximum difference between location and arrival regionEntered event
    /**
     * Passed to each new RegionData in ticketAdded; setConfig replaces it from arrival_radius.
     */
    public double _arrivalRadius = 60.0;
}
