/*
 * Keeps ETA data for a set of tickets that all head to one fixed destination. Adding a ticket, or
 * calling recalc, forces a directions request from the current location. If no location is known
 * yet, a listener waits for a location event and then makes the request. Each routeCalculated call
 * pushes the ETA to active tickets (the track only to visible ones) and schedules a timer. When
 * the timer fires it makes an unforced request, which recalculates only after enough movement and
 * otherwise replays the last ETA. _calculating allows one outstanding request at a time, and
 * start/stop bound when any of this runs.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class TicketDirectionsProvider implements GTicketDirectionsProvider
{
    public TicketDirectionsProvider(GLatLng destination)
    {
        _destination = destination;
        _tickets = new GHashtable<GTicketPrivate, Long>();
        _calculating = false;
        _lastEta = 0;
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // Only the first start takes effect. A call with another instance is ignored until stop
        // clears _briroto.
        if (_briroto == null)
        {
            _briroto = briroto;
        }
    }

    @Override
    public void stop()
    {
        // Timer and listener are released before _briroto is cleared, because both need it to
        // cancel or unregister.
        if (_briroto != null)
        {
            cancelTimer();
            removeLocationListener();
            // Clearing _calculating means a reply that never arrived cannot block requests after a
            // later start. Any reply that arrives after stop is ignored because _briroto is null.
            _calculating = false;
            _briroto = null;
        }
    }

    @Override
    public GLatLng getDestination()
    {
        return _destination;
    }

    @Override
    public void addTicket(GTicketPrivate ticket)
    {
        _tickets.put(ticket, 0L);
        // Forced, so the new ticket gets an ETA regardless of movement. If a calculation is
        // already running, no new request is made, but the running result will still reach this
        // ticket, because routeCalculated walks the whole table.
        requestEtaUpdate(true);
    }

    @Override
    public void removeTicket(GTicketPrivate ticket)
    {
        _tickets.remove(ticket);
        if (_tickets.size() == 0)
        {
            // With no tickets left there is nothing to refresh, so the periodic timer is
            // cancelled.
            cancelTimer();
        }
    }

    @Override
    public boolean hasTickets()
    {
        return _tickets.size() > 0;
    }

    @Override
    public void recalc()
    {
        requestEtaUpdate(true);
    }

    @Override
    public void routeCalculated(long etaTs, long eta, GTrack track)
    {
        if (_briroto != null)
        {
            _calculating = false;
            // A zero timestamp or ETA leaves the tickets untouched, but the timer below is still
            // scheduled, so another attempt follows.
            if (etaTs != 0 && eta != 0)
            {
                _lastEta = eta;

                // Update the tickets with the ETA information.
                Enumeration<GTicketPrivate> iter = _tickets.keys();
                while (iter.hasMoreElements())
                {
                    GTicketPrivate ticket = iter.nextElement();
                    if (ticket.isActive())
                    {
                        // On the not-moved path track is already null, so tickets then get only
                        // the replayed ETA.
                        ticket.updateEta(1, etaTs, eta, 1, ticket.isVisible() ? track : null);
                    }
                }
            }

            // Schedule the next eta update in 60 seconds.
            startTimer();
        }
    }

    private void startTimer()
    {
        // Cancelling first keeps at most one timer pending. The delay is 1 * 60 * 1000 = 60000.
        cancelTimer();
        _timer = new DirectionsTimer(Helpers.<TicketDirectionsProvider>wrapThis(this));
        _briroto.getHandler().postDelayed(_timer, 1 * 60 * 1000);
    }

    private void cancelTimer()
    {
        if (_timer != null)
        {
            _briroto.getHandler().cancel(_timer);
            _timer = null;
        }
    }

    private void addLocationListener()
    {
        if (_locationListener == null)
        {
            _locationListener = new LocationListener(Helpers.<TicketDirectionsProvider>wrapThis(this));
            _briroto.addListener(_locationListener);
        }
    }

    private void removeLocationListener()
    {
        if (_locationListener != null)
        {
            _briroto.removeListener(_locationListener);
            _locationListener = null;
        }
    }

    private void requestEtaUpdate(boolean force)
    {
        // The request is ignored while stopped or while a calculation is outstanding. A forced
        // request made during a calculation is dropped, not queued.
        if (_briroto != null && !_calculating)
        {
            // Cancel timer if any.
            cancelTimer();

            // See if we have a location.
            GLocation location = _briroto.getLocationManager().getLocation();
            if (location == null)
            {
                // Request location updates until we acquire a location.
                addLocationListener();
            }
            else
            {
                // Check my distance from the previous location.
                float delta = 0;
                // Example for the check below: if the saved location is 100 away, an unforced
                // timer tick makes no request; at 200 away it makes one. With no saved location
                // delta stays 0, but the null test still triggers a request.
                if (_lastLocation != null)
                {
                    delta = location.distanceTo(_lastLocation);
                }

                // Only recalculate if forced or we've moved far enough.
                if (force || _lastLocation == null || delta >= 150.0f)
                {
                    // This flag is set before the request goes out, so calls made while it is
                    // pending are ignored until routeCalculated or stop clears it.
                    _calculating = true;
                    // The reference point moves only when a request is made, so small moves add
                    // up. Three straight-line steps of 60 reach 180 from the saved point and
                    // trigger on the third tick.
                    _lastLocation = location;

                    // Generate path config.
                    GPrimitive pathConfig = _briroto.getConfig().getDirectionsProvider();

                    GPrimitive postConfig = CoreFactory.createPrimitive(2);
                    // Only source 4 adds the base URL and access token to postConfig; for any
                    // other source nothing is added.
                    switch ((int)pathConfig.getLong(Helpers.staticString("src")))
                    {
                        case 4:
                            {
                                // Add Briroto access tokens.
                                postConfig.put(CoreFactory.createString("base_url"), _briroto.getBaseUrl());
                                postConfig.put(CoreFactory.createString("access_token"), _briroto.getAccessToken());
                            }
                            break;
                    }

                    // Request path from current position to destination.
                    DirectionsProvider.requestDirections(_briroto.getJobQueue(), pathConfig, postConfig,
                        _briroto.getTime(), location, _destination, _briroto.getDirectionsManager().getTravelMode(), Helpers.<TicketDirectionsProvider>wrapThis(this));
                }
                else
                {
                    // Not far enough to recalculate: routeCalculated replays the last ETA with the
                    // current time, which also schedules the next timer. Before any ETA exists,
                    // _lastEta is 0, so the tickets are not updated, but the timer is still
                    // scheduled.
                    routeCalculated(_briroto.getTime(), _lastEta, null);
                }
            }
        }
    }

    /**
     * Called from LocationListener once a location event arrives. The listener is removed first,
     * so further location events cause no more requests.
     */
    private void locationAcquired()
    {
        // No need for location updates now.
        removeLocationListener();

        // Request the update now.
        requestEtaUpdate(true);
    }

    /**
     * _timer is cleared first, because the runnable has already run and cancelTimer inside the
     * request should not try to cancel it. The request is unforced, so it depends on distance
     * moved.
     */
    private void requestEtaUpdateCallback()
    {
        // Timer has fired.
        _timer = null;

        // Request eta update.
        requestEtaUpdate(false);
    }

    private static class DirectionsTimer implements Runnable
    {
        public DirectionsTimer(TicketDirectionsProvider provider)
        {
            _provider = provider;
        }

        @Override
        public void run()
        {
            Debug.log(3, "[DirectionsTimer.run] Fired");
            _provider.requestEtaUpdateCallback();
        }

        private TicketDirectionsProvider _provider;
    }

    private static class LocationListener implements GEventListener
    {
        public LocationListener(TicketDirectionsProvider provider)
        {
            _provider = provider;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int events, Object arg1)
        {
            // Only type 1 events with bit 0x400 set trigger a request; all other events are
            // ignored.
            if (1 == type && (events & 0x400) != 0)
            {
                Debug.log(3, "[LocationListener.eventsOccurred] Location acquired");
                _provider.locationAcquired();
            }
        }

        private TicketDirectionsProvider _provider;
    }

    private GBrirotoPrivate                 _briroto;
    private GLatLng                         _destination;
    private GHashtable<GTicketPrivate, Long>_tickets;
    /**
     * The pending DirectionsTimer, or null when none is scheduled or it has just fired.
     */
    private Runnable                        _timer;
    private GEventListener                  _locationListener;
    /**
     * The location the last request was made from; it is the reference point for the distance
     * check.
     */
    private GLocation                       _lastLocation;
    private long                            _lastEta;
    /**
     * True from sending a directions request until routeCalculated or stop; it blocks overlapping
     * requests.
     */
    private boolean                         _calculating;
}
