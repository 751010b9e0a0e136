package com.briroto.android.lib;

import com.briroto.android.api.GDirections;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GRoutePlanner;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Builds a route through an ordered list of stops. Directions are queried for each consecutive
 * pair, and the joined track is cached. Event (32, 1) fires once no directions entry is still in
 * state 1.
 */
public class RoutePlanner implements GRoutePlanner {

    public RoutePlanner(GBriroto briroto) {
        _briroto = briroto;
        _sink = new CommonSink(Helpers.staticString("RoutePlanner"));
        _stops = new GVector<>();
        _directions = new GVector<>();
        TicketEventListener listener = new TicketEventListener();
        listener.m_target = Helpers.wrapThis(this);
        _directionsListener = listener;
        _route = new GVector<>();
    }

    /**
     * @return GLocations that make up a full route planner route
     */
    @Override
    public GArray<GLocation> getRoute() {
        // Only calculate the route once
        int steps = _route.size();
        // The cached route is reused while it is non-empty. requestDirections and updateRouteState
        // clear it. If no leg has loaded, the empty route is rebuilt on every call.
        if (steps > 0) {
            return _route;
        }

        // Loop over all the stops
        int stopCount = _stops.size();
        for (int stopIndex = 0; stopIndex < stopCount - 1; ++stopIndex) {
            // Attempt to find this directions request
            GPlace start = _stops.elementAt(stopIndex);
            GPlace end = _stops.elementAt(stopIndex + 1);
            GDirections directions = findDirections(new LatLngImpl(start.getLatitude(), start.getLongitude()), new LatLngImpl(end.getLatitude(), end.getLongitude()));
            // Legs with no directions entry, or not in state 2, are skipped, so the route can have
            // gaps between stops.
            if ((directions == null) || (directions.getState() != 2)) {
                continue;
            }

            // Loop through and add each track point
            GArray<GLocation> locations = directions.getTrack().getLocations();
            steps = locations.length();
            // Every leg after the first drops its first point, since it repeats the previous leg's
            // last point. For example, legs of 5 and 4 points give 8. This keys on the stop index,
            // so the second leg still drops its first point even when the first leg was skipped.
            boolean first = (stopIndex > 0);
            for (int ii = 0; ii < steps; ++ii) {
                // Skip first point as it'll be replicated here in the next request
                if (first) {
                    first = false;
                    continue;
                }

                    // Add as link element
                _route.addElement(locations.at(ii));
            }
        }

        return _route;
    }

    /**
     * @param stop stop to add
     */
    @Override
    public void addStop(GPlace stop) {
        _stops.addElement(stop);
        requestDirections();
    }

    /**
     * @param stops stops to add
     */
    @Override
    public void addStops(GArray<GPlace> stops) {
        int length = stops.length();
        for (int ii = 0; ii < length; ++ii) {
            _stops.addElement(stops.at(ii));
        }
        requestDirections();
    }

    /**
     * @return An array of stop places that make up this route
     */
    @Override
    public GArray<GPlace> getStops() {
        return _stops;
    }

    /**
     * @param fromStop The index of where to remove
     * @param toStop The index where to move the stop item to
     */
    @Override
    public void moveStop(int fromStop, int toStop) {
        // Remove the element at current index
        GPlace stop = _stops.elementAt(fromStop);
        // toStop is an index into the list after the removal. For example, [A, B, C] with a move
        // from 0 to 2 becomes [B, C, A].
        _stops.removeElementAt(fromStop);

        // Insert the element at desired index
        _stops.insertElementAt(stop, toStop);

        // Re-request directions / process
        requestDirections();
    }

    /**
     * @param stop stop to remove
     */
    @Override
    public void removeStop(GPlace stop) {
        _stops.removeElement(stop);
        requestDirections();
    }

    /**
     * Add a composite event listener to the RoutePlanner
     */
    @Override
    public boolean addListener(GEventListener listener) {
        return _sink.addListener(listener);
    }

    /**
     * Associate a context with a context instance.
     * Passing a null value will remove the association with any previously associated context
     */
    @Override
    public void associateContext(long key, Object value) {
        _sink.associateContext(key, value);
    }

    /**
     * Remove associated context with passed key
     */
    @Override
    public void clearContext(long key) {
        _sink.clearContext(key);
    }

    /**
     * Copy listeners and contexts from one sink to the current sink
     */
    @Override
    public void deriveContext(GEventSink sink) {
        _sink.deriveContext(sink);
    }

    /**
     * Send event notifying our listeners
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int category, int code, Object extra) {
        _sink.eventsOccurred(Helpers.<GRoutePlanner>wrapThis(this), briroto, category, code, extra);
    }

    /**
     * Get context based on a key
     */
    @Override
    public Object getContext(long key) {
        return _sink.getContext(key);
    }

    /**
     * Get a copy of all context keys
     */
    @Override
    public Enumeration<Long> getContextKeys() {
        return _sink.getContextKeys();
    }

    /**
     * Get list of event listeners
     */
    @Override
    public GArray<GEventListener> getListeners() {
        return _sink.getListeners();
    }

    /**
     * Remove a composite event listener to the RoutePlanner
     */
    @Override
    public boolean removeListener(GEventListener listener) {
        return _sink.removeListener(listener);
    }
    
    /**
     * Check if given context exists based on a key
     */
    @Override
    public boolean hasContext(long key) {
        return _sink.hasContext(key);
    }

    public final void requestDirections() {
        // Empty route
        _route.removeAllElements();

        // Check if route is valid
        int stopCount = _stops.size();
        // With fewer than two stops there are no legs. The route is cleared, and the state update
        // still runs, firing the event if nothing is loading.
        if (stopCount < 2) {
            // Trigger route state update
            updateRouteState();
            return;
        }

        // Deteremine if we have all the data for the route given the current stops
        boolean fired = false;
        for (int stopIndex = 0; stopIndex < stopCount - 1; ++stopIndex) {
            // Check if this link is already in place
            GPlace start = _stops.elementAt(stopIndex);
            GPlace end = _stops.elementAt(stopIndex + 1);
            GLatLng startLatLng = new LatLngImpl(start.getLatitude(), start.getLongitude());
            GLatLng endLatLng = new LatLngImpl(end.getLatitude(), end.getLongitude());
            GDirections directions = findDirections(startLatLng, endLatLng);
            // Directions are matched by exact origin and destination. This class only appends to
            // _directions, so a leg seen before is reused after stops move, and queries for
            // removed legs stay in the list.
            if (directions == null) {
                // Query for the directions
                GEventSink sink = _briroto.getDirectionsManager().queryDirections(startLatLng, endLatLng, 1, null);
                sink.addListener(_directionsListener);
                ((Vector) _directions).addElement(sink);
                // When any query is fired, the completion event is left to onDirectionsLoaded.
                fired = true;
            }
        }

        // Flag if we already have all the directions
        if (!fired) {
            updateRouteState();
        }
    }

    public final GDirections findDirections(GLatLng start, GLatLng end) {
        // Deteremine if we have all the data for the route
        int size = _directions.size();
        for (int ii = 0; ii < size; ++ii) {
            // Check if this link is already in place
            GDirections directions = _directions.elementAt(ii);
            if (directions.getOrigin().equals(start) && directions.getDestination().equals(end)) {
                return directions;
            }
        }
        return null;
    }

    public final void updateRouteState() {
        // Clear the cached route
        _route.removeAllElements();

        // Check whether any directions are still loading
        int size = _directions.size();
        for (int ii = 0; ii < size; ++ii) {
            // This directions track is still loading
            GDirections track = _directions.elementAt(ii);
            // Any entry still in state 1 holds back the event, including entries for legs no
            // longer in the route. Every other state counts as settled.
            if (track.getState() == 1) {
                return;
            }
        }

        // Flag that we are done processing batch update
        eventsOccurred(_briroto, 32, 1, Helpers.<GRoutePlanner>wrapThis(this));
    }

    // Handle listener event for when a directions track loads, to determine if we have already loaded a complete route
    public static void onDirectionsLoaded(RoutePlanner planner) {
        planner.updateRouteState();
    }

    // Members
    public GBriroto _briroto;
    public CommonSink _sink;
    public GVector<GPlace> _stops;
    public GVector<GDirections> _directions;
    public TicketEventListener _directionsListener;
    public GVector<GLocation> _route;
}
