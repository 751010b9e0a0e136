package com.briroto.android.lib;

import com.briroto.android.api.GDirections;
import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GNavigationStep;
import com.briroto.android.api.GRoutingConfigProvider;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class RouteTracker implements GRouteTrackerPrivate 
{
    public GLatLng     destination;
    public GLocation   lastLocation;
    public int         travelMode;
    public GBrirotoPrivate briroto;
    public Runnable    refreshTask;
    public boolean     locationUnavailable = false;
    public boolean     queryPending;
    public boolean     paused;
    public boolean     travelModeOverridden;
    
    public long        lastEtaTime;
    public float       offRouteThreshold = 30f;
    public long        lastOffRouteTime = 0l;
    public int         lastSegmentIndex = -1;

    public GHashtable<GTicketPrivate, Long> ticketMap;

    // Track on route to destination
    public GTrack              track;
    public GEventListener      locationListener;

    // Voice navigation
    public boolean             voiceEnabled = false;
    public boolean             voiceActive = false;
    public GTurnByTurnManager  turnByTurnManager;
    public long                voiceIntervalMs = 15 * 1000l;
    public long                idleIntervalMs = 60 * 1000l;
    public float               accuracyLimit = 30f;
    public float               speedFactor = 22f;
    public long                offRouteCheckInterval = 60 * 1000l;
    public int                 offRouteCount = 0;
 
 
    public RouteTracker(GTicket ticket)
    {
        // Cache some data for later
        this.travelMode = -1;
        this.destination = ticket.getDestination();

        // Note ticket data
        this.ticketMap = new GHashtable<GTicketPrivate, Long>();
        this.queryPending = false;
        this.lastEtaTime = 0l;
        this.paused = false;
        this.travelModeOverridden = false;

        // Build turn-by-turn manager
        this.turnByTurnManager = new TurnByTurnAnnouncer();

        // Set initial travel mode from ticket
        if (null != ticket.getTravelMode())
        {
            this.travelMode = ticket.getTravelMode().getMode();
        }
    }

    /**
     * Clears the pending flag first, otherwise the forced query would return at once. The query
     * then runs with the travel mode the directions came back with.
     */
    public final void applyDirections(GDirections directions)
    {
        this.travelMode = directions.getTravelMode();
        this.queryPending = false;
        queryDirections(true);
    }

    public final void checkOffRoute()
    {
        // Fetch our current position
        GLocation userCurrentLocation = briroto.getUserManager().getSelf().getLocation();
        long aggressiveCheck = computeRecheckDelay();

        // Check if location is currently reliable
        if (userCurrentLocation.getHAccuracy() > accuracyLimit)
        {
            // Location is not yet reliable enough, skip check
            return;
        }

        // See if we are off route
        if (null != track)
        {
            GLocation lastPoint = null;
            GLocation minLocation1 = null;
            GLocation minLocation2 = null;
            float minDistanceMeters = Float.MAX_VALUE;
            int pointCount = 0;
            int closestSegmentIndex = -1;
            Enumeration<GLocation> points = track.getLocations().elements();
            while (points.hasMoreElements())
            {
                GLocation pt = points.nextElement();

                // First point just spawns line segment
                if (null == lastPoint)
                {
                    lastPoint = pt;
                    pointCount++;
                    continue;
                }

                // Only consider segments near the previously matched one
                if (lastSegmentIndex != -1 && Math.abs(pointCount - lastSegmentIndex) > 10)
                {
                    pointCount++;
                    continue;
                }

                // Check this line segment
                float distance = userCurrentLocation.distanceToSegment(lastPoint, pt);
                if (distance < minDistanceMeters)
                {
                    minLocation1 = lastPoint;
                    minLocation2 = pt;
                    minDistanceMeters = distance;
                    closestSegmentIndex = pointCount;
                }

                // Prepare for next segment
                lastPoint = pt;
                pointCount++;
            }

            // Becomes -1 when no segment was measured, which widens the search to the whole track
            // on the next check.
            lastSegmentIndex = closestSegmentIndex;
            if (null != minLocation1 && null != minLocation2)
            {
                GLocation onRouteLocation = userCurrentLocation.closestPointOnSegment(minLocation1, minLocation2);
                briroto.getDirectionsManagerPrivate().emitSnappedLocation(onRouteLocation);
            }
            // The first check after a new route waits one interval from the route's relevant time,
            // because updateRoute stores that time in lastOffRouteTime. A detection also pushes
            // the next one back a full interval plus any back-off.
            if (userCurrentLocation.getTime() >= lastOffRouteTime + offRouteCheckInterval + aggressiveCheck)
            {
                // Allowed distance grows with speed: at 0 m/s it is 30 m, at 22 m/s it is (22/22 +
                // 1) * 30 = 60 m, and 90 m when voice navigation is off.
                float threshold = (userCurrentLocation.getSpeed() / speedFactor + 1.0f) * offRouteThreshold;
                // Off route if beyond the speed-scaled threshold, relaxed when not navigating
                if (minDistanceMeters > (voiceActive ? threshold : threshold * 1.5f))
                {
                    lastOffRouteTime = userCurrentLocation.getTime();
                    onOffRouteDetected();
                }
            }
        }
    }

    /**
     * Returns the extra delay before the next off-route check. It is zero while voice is active.
     * With more than one provider it grows with the square of the reroute count, e.g. 3 reroutes
     * at a 60000 ms idle interval give 60000 * 2 * 2 = 240000 ms. With one provider or none, the
     * count is reset.
     */
    public final long computeRecheckDelay()
    {
        long aggressiveCheck = 0;
        if(!voiceActive)
        {
            int providerCount = briroto.getDirectionsManagerPrivate().getDirectionsProviderCount();
            if (providerCount > 1)
            {
                if (this.offRouteCount > 2)
                {
                    aggressiveCheck = this.idleIntervalMs * (this.offRouteCount - 1) * (this.offRouteCount - 1);
                }
            }
            else
            {
                this.offRouteCount = 0;
            }
        }
        return aggressiveCheck;
    }

    public final long computeRefreshDelay()
    {
        // Compute what refresh time to use
        GTicket refreshTicket = (hasRoute()) ? ticketMap.keys().nextElement() : null;

        // Check if too many providers
        GDirectionsManagerPrivate directionsManager = briroto.getDirectionsManagerPrivate();
        int providerCount = directionsManager.getDirectionsProviderCount();
        // With more than 3 providers, refresh only hourly (3600000 ms) and skip the rate
        // calculator.
        if (providerCount > 3)
        {
            // Set to 1 hour
            return 3600000l;
        }

        // Fetch routing rate
        long routingRate = briroto.getRoutingRateCalculator().getRoutingRateForTicket(refreshTicket);
        return routingRate;
    }

    public final void periodicCheck()
    {
        if (this.locationUnavailable)
        {
            // Retry in case location became available
            queryDirections(true);
        }
        else
        {
            // Just check for off route
            checkOffRoute();
        }
    }

    /**
     * Does nothing while not started, paused or waiting on a query. A pending query is cleared
     * only by updateRoute or applyDirections.
     */
    public final void queryDirections(boolean forceQuery)
    {
        if (briroto == null ||
                queryPending ||
                paused)
        {
            return;
        }

        // Fetch directions manager
        GEventSink events;
        GDirectionsManager directionsManager = briroto.getDirectionsManager();
        GPrimitive configuration = null;
        GTicket ticket = (hasRoute()) ? ticketMap.keys().nextElement() : null;

        GRoutingConfigProvider provider = directionsManager.getRoutingConfigProvider();
        if (null != provider && null != ticket && provider.hasRoutingConfig(ticket))
        {
            // Check if still enabled for current ticket
            if (!provider.isRoutingEnabledForTicket(ticket))
            {
                return;
            }

            // Use configuration for current routing context
            configuration = provider.getDirectionsProviderForTicket(ticket);
        }

        // Stop polling and query again
        cancelRefresh();

        // Special case for unknown last location
        GLocation lastKnown = briroto.getLocationManager().getLocation();

        if (lastKnown == null)
        {
            locationUnavailable = true;
            return;
        }

        locationUnavailable = false;
        if(!forceQuery)
        {
            // Check if last location is too close
            if (lastLocation != null &&
                    lastKnown.distanceTo(lastLocation) < briroto.getRoutingRateCalculator().getRoutingDistanceFilterForTicket(ticket))
            {
                updateRoute(briroto.getTime(), lastEtaTime, null, (GArray<GNavigationStep>)null);
                return;
            }
        }

        // Init retry task
        queryPending = true;
        lastLocation = lastKnown;

        // Do not use bearing when moving slowly
        final float speedMinMps = 2;
        // Below 2 m/s the reported bearing is replaced by NaN.
        float bearing = (lastKnown.getSpeed() > speedMinMps) ? lastKnown.getBearing() : Float.NaN;

        // Query directions
        events = directionsManager.queryDirections(lastKnown, bearing, destination, travelMode, configuration);

        // Add listener if valid, otherwise remove task
        if (null != events)
        {
            RouteTracker tracker = Helpers.wrapThis(this);
            DirectionsListener listener = new DirectionsListener(0);
            listener.m_directions = tracker;
            events.addListener(listener);
        }
        else
        {
            // No request was issued. Clear the pending flag and reschedule without touching ETAs,
            // since a zero time skips the ETA update.
            updateRoute(0l, 0l, null, (GArray<GNavigationStep>)null);
        }
    }

    public final void registerLocationListener()
    {
        if (null != locationListener)
        {
            // Already registered
            return;
        }

        // Create listener
        RouteTracker tracker = Helpers.wrapThis(this);
        DirectionsListener listener = new DirectionsListener(1);
        listener.m_directions = tracker;
        locationListener = listener;
        briroto.addListener(listener);
    }

    public final void resetState()
    {
        // Reset state
        this.offRouteCount = 0;
        this.refreshTask = null;

        // Build initial route
        queryDirections(false);
    }

    public final void updateRoute(long relevantTime, long routeEta, GTrack track, GArray<GNavigationStep> navigationSteps)
    {
        if (briroto == null)
        {
            return;
        }

        // Process data and reset refresh
        this.queryPending = false;
        // The new route's relevant time becomes the base for the off-route check interval.
        this.lastOffRouteTime = relevantTime;
        this.track = track;
        // Segment indices belong to the old track, so the search window starts over.
        lastSegmentIndex = -1;

        // Set valid ETA
        if (relevantTime != 0l &&
            routeEta != 0l)
        {
            // Cache latest ETA
            lastEtaTime = routeEta;

            // Point each ticket to new ETA
            for (Enumeration<GTicketPrivate> e = ticketMap.keys(); e.hasMoreElements();)
            {
                // Fetch next ticket
                GTicketPrivate currentTicket = e.nextElement();

                if (currentTicket.isActive())
                {
                    // Ensure correct travel mode
                    GTravelMode ticketTravelMode = currentTicket.getTravelMode();
                    if (ticketTravelMode == null || ticketTravelMode.getMode() != travelMode)
                    {
                        // Updated required
                        currentTicket.updateTravelMode(new TravelMode(travelMode, null));
                    }

                    // Send new ETA
                    int snappedToRoadCategory = 1;

                    // Check on whether this ticket is visible
                    int uploadPathCategory = (null != track && currentTicket.isVisible()) ? 1 : -1;
                    
                    //Send it out
                    currentTicket.updateEta(snappedToRoadCategory, relevantTime, routeEta, uploadPathCategory, track);
                }
            }   
        }

        // Update turn-by-turn manager, if enabled
        if(navigationSteps != null && voiceActive)
        {
            turnByTurnManager.updateNavigationSteps(navigationSteps, track);
        }

        // Automatically query again in the future
        if (!paused)
        {
            cancelRefresh();
            RouteTracker tracker = Helpers.wrapThis(this);
            TaskDispatcher task = new TaskDispatcher(5);
            task.target = tracker;
            refreshTask = task;
            long refreshDelay = computeRefreshDelay();
            briroto.getHandler().postDelayed(refreshTask, refreshDelay);
        }   
    }

    public final void unregisterLocationListener()
    {
        if (null == locationListener)
        {
            // Not active
            return;
        }

        // Remove and delete listener
        briroto.removeListener(locationListener);
        locationListener = null;
    }
    
    public final void cancelRefresh()
    {
        if (null != refreshTask)
        {
            briroto.getHandler().cancel(refreshTask);
            refreshTask = null;
        }
    }

    public void onOffRouteDetected()
    {
        // Counted before rerouting, and feeds the back-off in computeRecheckDelay.
        this.offRouteCount++;
        // Ask server for a new route
        queryDirections(true);
        
        // Notify turn-by-turn manager and listeners
        if (voiceActive)
        {
            turnByTurnManager.onOffRouteDetected();
        }
        briroto.getDirectionsManagerPrivate().onOffRouteDetected();
        
        for (Enumeration<GTicketPrivate> e = this.ticketMap.keys(); e.hasMoreElements();)
        {
            GTicketPrivate t = e.nextElement();
            briroto.getTicketViewerEventManager().onOffRouteDetected(t);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////
    //  GRouteTrackerPrivate Interface
    ///////////////////////////////////////////////////////////////////////

    @Override
    public void addTicket(GTicketPrivate ticket)
    {
        ticketMap.put(ticket, 0l);
        // Aggressively query directions with new ticket
        queryDirections(true);
    }

    @Override
    public void refreshRoute()
    {
        // A mode set through updateTravelMode sticks; otherwise the manager's current mode is
        // used.
        if (!travelModeOverridden)
        {
            travelMode = briroto.getDirectionsManager().getTravelMode();
        }
        // Query directions again
        queryDirections(true);
    }

    @Override
    public boolean hasRoute()
    {
        // True whenever at least one ticket is held, whether or not a track has arrived.
        return (ticketMap.size() > 0);
    }    
    
    @Override
    public GLatLng getDestination()
    {
        return destination;
    }
    
    @Override
    public void removeTicket(GTicketPrivate ticket)
    {
        ticketMap.remove(ticket);

        // Check if there are no more ticket
        if (ticketMap.size() == 0)
        {
            cancelRefresh();
        }
    }

    @Override
    public void setNavigating(boolean enabled)
    {
        // Check if changing
        if (enabled != voiceEnabled)
        {
            // Update flag
            voiceEnabled = enabled;

            // Check if navigation is turned on and voice navigation is enabled
            if(enabled && briroto.getConfig().isVoiceNavigationEnabled())
            {
                // Start turn-by-turn manager
                voiceActive = true;
                // While navigating, off-route checks run every 15 s instead of every 60 s.
                offRouteCheckInterval = voiceIntervalMs;
                turnByTurnManager.start(briroto, Helpers.wrapThis(this));
                
                // Need to reset route
                refreshRoute();
            }
            else
            {
                // Stop turn-by-turn manager
                voiceActive = false;
                offRouteCheckInterval = idleIntervalMs;
                turnByTurnManager.stop();
            }        
        }    
    }

    @Override
    public void setPaused(boolean paused)
    {
        if (paused != this.paused)
        {
            this.paused = paused;

            // Check if now paused
            if (paused)
            {
                // Cancel periodic checks
                cancelRefresh();
            }
        }
    }
    
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // Ignore dupes
        if (null != this.briroto)
        {
            return;
        }
        
        // Cache reference to parent and register listener
        this.briroto = briroto;

        // Check if we need to fetch current travel mode
        if (-1 == travelMode)
        {
            travelMode = briroto.getDirectionsManager().getTravelMode();
        }
        
        registerLocationListener();
    }

    @Override
    public void stop()
    {
        // Ignore if already stopped    
        if (null == briroto)
        {
            return;
        }
        
        // Stop periodic checks and remove listener
        cancelRefresh();

        // Remove listeners
        unregisterLocationListener();

        // Stop turn-by-turn manager
        if (voiceActive)
        {
            turnByTurnManager.stop();
        }

        // Remove reference to turn-by-turn manager
        turnByTurnManager = null;
        
        // Mark stopped
        briroto = null;
    }
    
    @Override
    public void onAnnouncement(String text)
    {
        briroto.getDirectionsManagerPrivate().onAnnouncement(text);
    }
    
    @Override
    public void onStepsUpdated(GArray<GNavigationStep> steps)
    {
        briroto.getDirectionsManagerPrivate().onStepsUpdated(steps);
    }
    
    @Override
    public void onUpdateCurrentManeuverDisplay(double remainingDistance, GNavigationStep navigationStep, String singleLineInstructions)
    {
        briroto.getDirectionsManagerPrivate().onUpdateCurrentManeuverDisplay(remainingDistance, navigationStep, singleLineInstructions);
    }
    
    @Override
    public void updateTravelMode(GTravelMode travelMode)
    {
        // Validate
        if (null == travelMode)
        {
            return;
        }

        // From now on refreshRoute keeps this mode instead of reading the manager's.
        travelModeOverridden = true;
        this.travelMode = travelMode.getMode();

        // See if anything has changed
        for (Enumeration<GTicketPrivate> e = ticketMap.keys(); e.hasMoreElements();)
        {
            GTicketPrivate ticket = e.nextElement();
            // Only tickets whose mode differs are updated.
            if (!travelMode.isEqual(ticket.getTravelMode()))
            {
                ticket.updateTravelMode(travelMode);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //  Entry points for listeners and tasks
    ///////////////////////////////////////////////////////////////////////

    public static void handleRouteUpdate(RouteTracker tracker, long relevantTime, long routeEta, GTrack track, GArray navigationSteps)
    {
        tracker.updateRoute(relevantTime, routeEta, track, navigationSteps);
    }

    public static void handleDirections(RouteTracker tracker, GDirections directions)
    {
        tracker.applyDirections(directions);
    }

    /**
     * The refresh timer posted after each route update (TaskDispatcher kind 5): it is spent, and
     * directions are queried again.
     */
    public static void onDirectionsTimer(RouteTracker tracker)
    {
        tracker.refreshTask = null;
        tracker.queryDirections(true);
    }

    public static void handlePeriodicCheck(RouteTracker tracker)
    {
        tracker.periodicCheck();
    }

    public static void handleReset(RouteTracker tracker)
    {
        tracker.resetState();
    }
}
