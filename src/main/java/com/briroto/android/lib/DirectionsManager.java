/*
 * Manages per-ticket turn-by-turn navigation sessions and a device-wide travel mode. start
 * restores the saved travel mode and may force ETA on; with ETA forced, refreshNavigation
 * attaches, re-attaches or detaches a RouteTracker for each ticket, based on shouldNavigate and a
 * 150 m destination tolerance. Tickets whose destinations lie within that tolerance share one
 * controller. Activity recognition turns device activity into a travel mode, which is saved and
 * pushed to active tickets. Controller callbacks go back out as type 35 events through the sink,
 * and stop unwinds what start and the enable calls set up.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDirections;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GNavigationStep;
import com.briroto.android.api.GRoutingConfigProvider;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GActivityListener;
import com.briroto.android.hal.GActivityProvider;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Two flags gate the shared Briroto listener: mForceEnabled enables ticket handling and
 * mActivityRecognition enables platform handling.
 */
public class DirectionsManager implements GDirectionsManagerPrivate, GActivityListener
{
    // Constants
    private static final int TRACK_LIMIT_METERS = 150;


    /**
     * Maps activity codes 1 to 5 to log labels. Every other value, including 0, yields "unknown".
     */
    public static String activityName(int activity)
    {
        switch (activity) {
            case 1:  return Helpers.staticString("in_vehicle");
            case 2:  return Helpers.staticString("on_bicycle");
            case 3:  return Helpers.staticString("on_foot");
            case 4:  return Helpers.staticString("still");
            case 5:  return Helpers.staticString("tilting");
        }

        return Helpers.staticString("unknown");
    }

    /**
     * Opens the "directions_mgr" storage and loads the saved primitive, falling back to an empty
     * one so setTravelModeInternal always has something to write into. A saved travel_mode goes
     * straight into the field, skipping validation and ticket updates. mForceEnabled is reset
     * first so that, in ETA mode 2, setEtaEnabled(true) passes its no-change check and runs
     * startEta.
     */
    @Override
    public void start(GBrirotoPrivate briroto)
    {
        mBriroto = briroto;
        mHistoryManager = briroto.getHistoryManager();
        mForceEnabled = false;

        mStateStore.openStorage(mBriroto.getContextHolder(), mBriroto.getPrefix(), null, Helpers.staticString("directions_mgr"));
        GPrimitive prim = mStateStore.load();
        if (prim == null) {
            prim = new Primitive(2);
        }
        mPrim = prim;
        if (mPrim.hasKey(Helpers.staticString("travel_mode"))) {
            int method = (int)mPrim.getLong(Helpers.staticString("travel_mode"));
            mTravelMode = method;
        }

        if (2 == mBriroto.getEtaMode()) {
            setEtaEnabled(true);
        }
    }

    @Override
    public void stop()
    {
        // When updates were registered, this also resets device activity and travel mode to 0.
        unregisterActivityUpdates();
        mActivityProvider = null;

        // Must run while mBriroto is still set, because setEtaEnabled only tears down sessions
        // when it is.
        setEtaEnabled(false);

        // The listener serves both ETA and activity handling, so it is removed once here and not
        // when either feature is turned off.
        if (mListening) {
            mBriroto.removeListener(listenerWrapper());
            mListening = false;
        }

        mPrim = null;
        mStateStore.stop();
        mHistoryManager = null;
        mBriroto = null;
    }

    /**
     * Controller callbacks become type 35 events with code 1 for announcement text, 8 for the
     * maneuver map, 4 for steps, 2 for off-route, and 16 for a snapped location.
     */
    @Override
    public void onAnnouncement(String text)
    {
        emitEvent(1, CoreFactory.createPrimitive(text));
    }

    @Override
    public void onUpdateCurrentManeuverDisplay(double distance, GNavigationStep step, String text)
    {
        // The step is dereferenced for direction, action and severity, so it must not be null.
        GPrimitive info = CoreFactory.createPrimitive(2);
        info.put(Helpers.staticString("distance"), distance);
        info.put(Helpers.staticString("direction"), step.getDirection());
        info.put(Helpers.staticString("action"), step.getAction());
        info.put(Helpers.staticString("severity"), step.getSeverity());
        info.put(Helpers.staticString("displayName"), text);
        emitEvent(8, info);
    }

    @Override
    public void onStepsUpdated(GArray<GNavigationStep> steps)
    {
        emitEvent(4, steps);
    }

    @Override
    public void onOffRouteDetected()
    {
        emitEvent(2, null);
    }

    /**
     * Does nothing unless ETA is forced on. A ticket that should navigate gets a session if none
     * is keyed to it, or is re-attached when its destination has moved 150 m or more from its
     * controller's. For example, a shift of 149.9 m truncates to 149 and keeps the session, while
     * 150.2 m truncates to 150 and forces a detach and re-attach.
     */
    @Override
    public void refreshNavigation(GTicketPrivate ticket)
    {
        if (mForceEnabled) {
            if (shouldNavigate(ticket)) {
                TurnByTurnController navigation = getNavigation(ticket);
                if (navigation == null) {
                    attachTicket(ticket);
                } else {
                    GLatLng newDest = ticket.getDestination();
                    GLatLng oldDest = navigation.getDestination();
                    if (!isWithinDistance(newDest, oldDest)) {
                        detachTicket(ticket, navigation);
                        attachTicket(ticket);
                    }
                }
            } else {
                TurnByTurnController navigation = getNavigation(ticket);
                if (navigation != null) {
                    detachTicket(ticket, navigation);
                    // In query mode 1, an active ticket that stops navigating also has its route
                    // cleared and its ETA zeroed.
                    if (1 == mEtaQuery) {
                        if (ticket.isActive()) {
                            ticket.setRoute(null);
                            ticket.setEta(0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both branches can run for the same event when both features are on.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object obj)
    {
        if (mForceEnabled) {
            handleTicketEvent(briroto, type, code, obj);
        }
        if (mActivityRecognition) {
            handleBrirotoEvent(briroto, type, code, obj);
        }
    }

    /**
     * Only a change of value acts. While ETA is forced on, the pause flag is passed to each
     * session. Resuming also calls notifyNavigationActive, which the updated mPaused no longer
     * blocks.
     */
    @Override
    public void setPaused(boolean pause)
    {
        if (pause != mPaused) {
            mPaused = pause;
            boolean forceEnabled = mForceEnabled;
            if (pause) {
                if (forceEnabled) {
                    Enumeration<GTicketPrivate> tickets = mNavigationSessions.keys();
                    while (tickets.hasMoreElements()) {
                        GTicketPrivate ticket = tickets.nextElement();
                        TurnByTurnController navigation = mNavigationSessions.get(ticket);
                        navigation.setPaused(true);
                    }
                }
            } else {
                if (forceEnabled) {
                    Enumeration<GTicketPrivate> tickets = mNavigationSessions.keys();
                    while (tickets.hasMoreElements()) {
                        GTicketPrivate ticket = tickets.nextElement();
                        TurnByTurnController navigation = mNavigationSessions.get(ticket);
                        navigation.setPaused(false);
                    }
                }
                notifyNavigationActive();
            }
        }
    }

    @Override
    public boolean isPaused()
    {
        return mPaused;
    }

    @Override
    public void emitSnappedLocation(GLocation loc)
    {
        emitEvent(16, loc);
    }

    /**
     * Ignored before start and after stop, so a provider set at those times is dropped.
     */
    @Override
    public void setRoutingConfigProvider(GRoutingConfigProvider p)
    {
        if (null == mBriroto) {
            return;
        }
        mRoutingConfigProvider = p;
    }

    @Override
    public GRoutingConfigProvider getRoutingConfigProvider()
    {
        return mRoutingConfigProvider;
    }

    /**
     * Returns null before start or when either endpoint is missing. The result carries the current
     * Briroto time and is marked as fetching before the job is queued with that same object. A
     * null config falls back to the configured directions provider.
     */
    @Override
    public GDirections queryDirections(GLatLng start, float startAccuracy, GLatLng end, int travelMode, GPrimitive directionsConfig)
    {
        if (mBriroto == null || start == null || end == null) return null;

        GDirectionsPrivate result = new DirectionsImpl(mBriroto.getTime(), start, startAccuracy, end, travelMode);
        if (directionsConfig == null) {
            directionsConfig = mBriroto.getConfig().getDirectionsProvider();
        }

        GPrimitive providerConfig = CoreFactory.createPrimitive(2);

        int providerType = (int)directionsConfig.getLong(Helpers.staticString("src"));
        // Provider type 4 needs a non-empty access token; without one no job is queued and null is
        // returned. With one, the base URL and token go into the separate provider config.
        if (4 == providerType) {
            String at = mBriroto.getAccessToken();
            if (Helpers.isEmpty(at)) {
                return null;
            }

            String  baseUrl = mBriroto.getBaseUrl();
            providerConfig.put(CoreFactory.createString("base_url"),     baseUrl);
            providerConfig.put(CoreFactory.createString("access_token"), at);

            if (mBriroto.getConfig().isVoiceNavigationEnabled()) {
                // This put changes the directionsConfig object itself, whether it was passed in or
                // taken from the configuration.
                directionsConfig.put(Helpers.staticString("legs"), true);
            }
        }

        result.fetchingStarted(mBriroto);
        DirectionsJobDispatcher.queueDirectionsJob(mBriroto.getJobQueue(), directionsConfig, providerConfig, result);

        return result;
    }

    /**
     * Same query with no start accuracy, passed as NaN.
     */
    @Override
    public GDirections queryDirections(GLatLng start, GLatLng end, int travelMode, GPrimitive params)
    {
        return queryDirections(start, Float.NaN, end, travelMode, params);
    }

    /**
     * A call with the current value does nothing. Before start or after stop only the flag
     * changes, and start resets it, so a value set before start does not survive it.
     */
    @Override
    public void setEtaEnabled(boolean force)
    {
        if (force == mForceEnabled) return;

        if (mBriroto != null) {
            if (force) {
                startEta();
            } else {
                stopAllNavigation();
            }
        }

        mForceEnabled = force;
    }

    /**
     * The mode is stored without validation, then active tickets are re-evaluated, because
     * shouldNavigate depends on it. This needs start to have run, since refreshAllTickets reads
     * the history manager.
     */
    @Override
    public void setEtaQueryMode(int mode)
    {
        mEtaQuery = mode;
        refreshAllTickets();
    }

    /**
     * In query mode 1 a change in app activity re-evaluates tickets, because shouldNavigate then
     * consults mBriroto.isActive. Becoming active also refreshes the routes of existing sessions.
     */
    @Override
    public void setActive(boolean active)
    {
        if (1 == mEtaQuery) {
            refreshAllTickets();
        }
        if (active) {
            notifyNavigationActive();
        }
    }

    @Override
    public int getEtaQueryMode()
    {
        return mEtaQuery;
    }

    /**
     * Accepts only 0, 1, 2, 3 and 5; any other value, including 4, is ignored without notice.
     */
    @Override
    public void setTravelMode(int travelMode)
    {
        switch (travelMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                break;
            default:
                return;
        }

        setTravelModeInternal(travelMode);
    }

    @Override
    public int getTravelMode()
    {
        return mTravelMode;
    }

    /**
     * Changes one ticket's travel mode without touching the manager's own mode, and requesting the
     * ticket's current mode does nothing. The ticket is cast to GTicketPrivate. A session keyed to
     * this exact ticket gets the new mode, and its route is refreshed only when not paused and ETA
     * is forced on.
     */
    @Override
    public void setTravelModeForTicket(GTicket gTicket, int method)
    {
        if (mBriroto == null || gTicket == null) return;

        GTravelMode existing = gTicket.getTravelMode();
        if (existing != null) {
            if (existing.getMode() == method) return;
        }
        TravelMode newMode = new TravelMode(method, null);
        ((GTicketPrivate)gTicket).updateTravelMode(newMode);
        if (mNavigationSessions != null) {
            TurnByTurnController navigation = mNavigationSessions.get(gTicket);
            if (navigation != null) {
                navigation.updateTravelMode(newMode);
                if (!mPaused) {
                    if (mForceEnabled) {
                        navigation.refreshRoute();
                    }
                }
            }
        }
    }

    /**
     * Requires start. Enabling also requires a supported activity provider, which
     * checkActivityProviderSupported creates and keeps. Disabling leaves the Briroto listener in
     * place, and updateActivityRegistration then brings the registration in line with the new
     * flag.
     */
    @Override
    public void enableActivityRecognition(boolean enabled)
    {
        if (enabled == mActivityRecognition) return;
        if (mBriroto == null) return;
        if (enabled && !checkActivityProviderSupported()) return;

        // The Briroto listener is added at most once and is shared with ETA handling.
        if (enabled && !mListening) {
            mBriroto.addListener(listenerWrapper());
            mListening = true;
        }

        mActivityRecognition = enabled;
        updateActivityRegistration();
    }

    @Override
    public boolean isActivityRecognitionEnabled()
    {
        return mActivityRecognition;
    }

    /**
     * Activity 4 is the code activityName labels "still". The result is false whenever recognition
     * is off, whatever activity is stored.
     */
    @Override
    public boolean isDeviceStationary()
    {
        return mActivityRecognition && (4 == mDeviceActivity);
    }

    @Override
    public int getDeviceActivity()
    {
        return mDeviceActivity;
    }

    /**
     * Acts only with voice navigation on and a session table present. It finds the controller
     * within 150 m of the given ticket's destination, turns navigating off on every other
     * controller and on for that one. A null ticket turns all of them off, and a controller shared
     * by several tickets is visited once per ticket.
     */
    @Override
    public void selectTicketForTurnByTurn(GTicket gTicket)
    {
        if (mBriroto == null) return;
        if (!mBriroto.getConfig().isVoiceNavigationEnabled()) return;
        if (mNavigationSessions == null) return;

        TurnByTurnController activeTurnByTurnController = null;
        if (gTicket != null) {
            activeTurnByTurnController = findNavigationForTicket((GTicketPrivate)gTicket);
        }

        Enumeration<GTicketPrivate> tickets = mNavigationSessions.keys();
        while (tickets.hasMoreElements()) {
            GTicketPrivate ticket = tickets.nextElement();
            TurnByTurnController navigation = mNavigationSessions.get(ticket);
            if (navigation != activeTurnByTurnController) {
                navigation.setNavigating(false);
            }
        }

        if (activeTurnByTurnController != null) {
            activeTurnByTurnController.setNavigating(true);
        }
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return mSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return mSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return mSink.getListeners();
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        mSink.deriveContext(sink);
    }

    @Override
    public void associateContext(long key, Object obj)
    {
        mSink.associateContext(key, obj);
    }

    @Override
    public Object getContext(long key)
    {
        return mSink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return mSink.getContextKeys();
    }

    @Override
    public void clearContext(long key)
    {
        mSink.clearContext(key);
    }

    @Override
    public boolean hasContext(long key)
    {
        return mSink.hasContext(key);
    }

    ///////////////////////////////////////////////////////////////////////////
    // GActivityListener Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void activityRecognized(int activity, int confidence)
    {
        // Confidence is not used. For example, activity 1 switches the travel mode to 1, while
        // activity 4 updates the device activity but keeps the current mode.
        Debug.log(3, "[DirectionsManager.activityRecognized] Activity: " + activityName(activity));

        // Tilting says nothing about how the device is moving
        if (5 != activity) {
            updateDeviceActivity(activity);
            int method = mapActivityToTravelMode(activity);
            setTravelModeInternal(method);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal Methods
    ///////////////////////////////////////////////////////////////////////////

    public final void attachTicket(GTicketPrivate ticket)
    {
        // A ticket joins any existing controller whose destination lies within 150 m of its own; a
        // new RouteTracker is created and started only when none matches. Either way the ticket is
        // added to the controller and keyed to it, so several tickets can map to one controller.
        TurnByTurnController navigation = findNavigationForTicket(ticket);
        if (navigation == null) {
            navigation = new RouteTracker(ticket);
            navigation.start(mBriroto);
        }
        navigation.addTicket(ticket);
        mNavigationSessions.put(ticket, navigation);
    }

    /**
     * The controller is stopped only when hasRoute returns false after this ticket is removed.
     */
    public final void detachTicket(GTicketPrivate ticket, TurnByTurnController navigation)
    {
        navigation.removeTicket(ticket);
        mNavigationSessions.remove(ticket);

        if (!navigation.hasRoute()) {
            navigation.stop();
        }
    }

    /**
     * In mode 0 the short-circuit skips mBriroto, while every other mode dereferences it and so
     * requires start.
     */
    public final boolean shouldNavigate(GTicketPrivate ticket)
    {
        // Mode 0 navigates regardless. Other modes need the app active or someone watching. In
        // every mode the ticket must be active and visible, have a destination and belong to a
        // Briroto.
        return (0 == mEtaQuery || mBriroto.isActive() || ticket.isSomeoneWatching()) && ticket.isActive() && ticket.isVisible() && ticket.getDestination() != null && ticket.getBriroto() != null;
    }

    /**
     * A controller keyed by several tickets is refreshed once per ticket.
     */
    public final void notifyNavigationActive()
    {
        if (mPaused) return;

        if (mForceEnabled) {
            Dictionary<GTicketPrivate, TurnByTurnController> navSessions = mNavigationSessions;
            if (navSessions != null) {
                Enumeration<GTicketPrivate> tickets = navSessions.keys();
                while (tickets.hasMoreElements()) {
                    GTicketPrivate ticket = tickets.nextElement();
                    TurnByTurnController navigation = mNavigationSessions.get(ticket);
                    navigation.refreshRoute();
                }
            }
        }
    }

    /**
     * The distance is truncated to whole meters before the comparison, so 149.99 m counts as
     * within and 150.0 m does not. Both points are dereferenced, so neither may be null.
     */
    public final boolean isWithinDistance(GLatLng first, GLatLng second)
    {
        double distance = Location.distance(first.getLatitude(), first.getLongitude(), second.getLatitude(), second.getLongitude());
        int intDistance = (int)distance;
        return (intDistance < TRACK_LIMIT_METERS);
    }

    /**
     * Requires start, since it uses mBriroto and the history manager. The session table is created
     * only if absent, and the Briroto listener is added at most once.
     */
    public final void startEta()
    {
        if (mNavigationSessions == null) {
            mNavigationSessions = new GHashtable<GTicketPrivate, TurnByTurnController>();
        }

        if (!mListening) {
            mBriroto.addListener(listenerWrapper());
            mListening = true;
        }

        refreshAllTickets();
    }

    /**
     * Zeroes each ticket's ETA while Briroto is started, removes the ticket from its controller
     * and stops that controller. It then drops the table, so getDirectionsProviderCount reports 0
     * and startEta builds a fresh one. A shared controller receives stop once per ticket.
     */
    public final void stopAllNavigation()
    {
        Enumeration<GTicketPrivate> tickets = mNavigationSessions.keys();
        while (tickets.hasMoreElements()) {
            GTicketPrivate ticket = tickets.nextElement();
            // Zeroed ETAs are pushed only while Briroto is still started.
            if (mBriroto.isStarted()) {
                ticket.updateEta(0, 0, 0, 0, null);
            }
            TurnByTurnController navigation = mNavigationSessions.get(ticket);
            navigation.removeTicket(ticket);
            navigation.stop();
        }
        mNavigationSessions.clear();
        mNavigationSessions = null;
    }

    /**
     * Walks the history manager's tickets in order and stops at the first inactive one. For
     * example, with active, inactive, active, only the first ticket is refreshed.
     */
    public final void refreshAllTickets()
    {
        GArray<GTicket> tickets = mHistoryManager.getTickets();
        int count = tickets.length();
        for (int i=0; i<count; i++) {
            GTicketPrivate shareTicket = (GTicketPrivate)tickets.at(i);
            if (!shareTicket.isActive()) break;
            refreshNavigation(shareTicket);
        }
    }

    /**
     * For type 1 the three code bits form an else-if chain, so only the first set bit acts. Bit
     * 0x20 re-checks activity registration and replays added events to this listener. Bit 0x8000
     * refreshes a ticket whose state has any of bits 0x12 set and subscribes to it. Bit 0x10000
     * refreshes the ticket and unsubscribes.
     */
    public void handleTicketEvent(GBriroto briroto, int type, int code, Object obj)
    {
        if (1 == type) {
            if (0 != (code & 0x20)) {
                updateActivityRegistration();

                mHistoryManager.simulateAddedEvents(listenerWrapper());
            } else if (0 != (code & 0x8000)) {
                GTicket ticket = (GTicket)obj;
                int dirtyFlags = 0x12;
                if ((ticket.getState() & dirtyFlags) != 0) {
                    refreshTicket(obj);

                    ticket.addListener(listenerWrapper());
                }
            } else if (0 != (code & 0x10000)) {
                refreshTicket(obj);

                GTicket ticket = (GTicket)obj;
                ticket.removeListener(listenerWrapper());
            }
        } else if (4 == type) {
            if (0 != (code & 0x40)) {
                refreshTicket(obj);
            }
            if (0 != (code & 8)) {
                refreshTicket(obj);
            }
            if (0 != (code & 0x1000000)) {
                refreshTicket(obj);
            }
            if (0 != (code & 0x4000)) {
                if (1 == mEtaQuery) {
                    refreshTicket(obj);
                }
            }
            if (0 != (code & 2)) {
                refreshTicket(obj);
                GTicket ticket = (GTicket)obj;
                ticket.removeListener(listenerWrapper());
            }
            if (0 != (code & 1)) {
                GTicketPrivate shareTicket = (GTicketPrivate)obj;
                shareTicket.updateTravelMode(new TravelMode(mTravelMode, null));
            }
        }
    }

    /**
     * The event payload is cast to GTicketPrivate, so it must be a ticket.
     */
    public final void refreshTicket(Object obj)
    {
        GTicketPrivate ticket = (GTicketPrivate)obj;
        refreshNavigation(ticket);
    }

    /**
     * A sharing change in either direction re-evaluates registration, because canRecognizeActivity
     * requires Briroto to be sharing.
     */
    public void handleBrirotoEvent(GBriroto briroto, int type, int code, Object obj)
    {
        if (GEP.LISTENER_PLATFORM == type) {
            if (0 != (code & GEP.PLATFORM_SHARING)) {
                updateActivityRegistration();
            }
            if (0 != (code & GEP.PLATFORM_NOT_SHARING)) {
                updateActivityRegistration();
            }
        }
    }

    /**
     * Acts only on a real change after start; a non-null mBriroto implies start set mPrim. The
     * mode is saved under travel_mode so start restores it later, then pushed to active tickets,
     * and each session's route is refreshed.
     */
    public final void setTravelModeInternal(int method)
    {
        if (method != mTravelMode && mBriroto != null) {
            mTravelMode = method;

            mPrim.put(Helpers.staticString("travel_mode"), mTravelMode);
            mStateStore.save(mPrim);

            updateTravelModes();

            notifyNavigationActive();
        }
    }

    /**
     * Activities 1, 2 and 3 map to travel modes 1, 2 and 3. Still, tilting, 0 and unlisted codes
     * keep the current mode, so a still reading after on_foot leaves mode 3 in place.
     */
    public final int mapActivityToTravelMode(int activity)
    {
        int ret = mTravelMode;
        switch (activity) {
            case 4:  ret = mTravelMode;  break;
            case 1:  ret = 1;            break;
            case 3:  ret = 3;            break;
            case 2:  ret = 2;            break;
            case 5:  ret = mTravelMode;  break;
            case 0:  ret = mTravelMode;  break;
        }
        return ret;
    }

    /**
     * Every active ticket up to the first inactive one receives this same TravelMode instance.
     */
    public final void updateTravelModes()
    {
        TravelMode mode = new TravelMode(mTravelMode, null);

        GArray<GTicket> tickets = mHistoryManager.getTickets();
        int count = tickets.length();
        for (int i=0; i<count; i++) {
            GTicketPrivate shareTicket = (GTicketPrivate)tickets.at(i);
            if (!shareTicket.isActive()) break;
            shareTicket.updateTravelMode(mode);
        }
    }

    /**
     * Ignores repeats and calls made before start. Each change makes the location manager update
     * its profile.
     */
    public final void updateDeviceActivity(int activity)
    {
        if (activity == mDeviceActivity) return;
        if (mBriroto == null) return;

        mDeviceActivity = activity;
        mBriroto.getLocationManagerPrivate().updateProfile(false);

        // Reset the post timer unless the device is still
        if (4 != activity) {
            mBriroto.getServerPost().resetPostTimer();
        }
    }

    /**
     * Creates the provider lazily and keeps it only if it is supported, so after a failure the
     * next call tries to create it again. Requires start.
     */
    public final boolean checkActivityProviderSupported()
    {
        if (mActivityProvider == null) {
            mActivityProvider = HalFactory.createActivityProvider(mBriroto.getContextHolder().getContext());
        }
        boolean supported = mActivityProvider.isSupported();
        if (!supported) {
            mActivityProvider = null;
        }
        return supported;
    }

    public final boolean canRecognizeActivity()
    {
        // Activity updates run only while recognition is on, a provider exists, and Briroto is
        // started and sharing.
        if (!mActivityRecognition) return false;
        if (mActivityProvider == null) return false;
        if (mBriroto != null) {
            if (mBriroto.isStarted() && mBriroto.isSharing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both branches check the registered flag, so repeated calls do not register or remove twice.
     */
    public final void updateActivityRegistration()
    {
        if (canRecognizeActivity()) {
            registerActivityUpdates();
        } else {
            unregisterActivityUpdates();
        }
    }

    /**
     * Registers at most once, passing 30000 to the provider. Without a provider nothing is
     * registered and the flag stays false.
     */
    public final void registerActivityUpdates()
    {
        if (!mActivityUpdatesRegistered) {
            if (mActivityProvider != null) {
                mActivityProvider.registerUpdates(activityListenerWrapper(), 30000);
                mActivityUpdatesRegistered = true;
            }
        }
    }

    /**
     * Removing updates also resets device activity and travel mode to 0 directly, without saving
     * or pushing the mode to tickets.
     */
    public final void unregisterActivityUpdates()
    {
        if (mActivityUpdatesRegistered) {
            if (mActivityProvider != null) {
                mActivityProvider.removeUpdates(activityListenerWrapper());
                mDeviceActivity = 0;
                mTravelMode = 0;
                mActivityUpdatesRegistered = false;
            }
        }
    }

    /**
     * Sent with type 35 and the id as code, with this manager, wrapped, as the source.
     */
    public final void emitEvent(int id, Object data)
    {
        mSink.eventsOccurred(Helpers.wrapThis(this), mBriroto, 35, id, data);
    }

    public final GEventListener listenerWrapper()
    {
        return Helpers.wrapThis(this);
    }

    public final GActivityListener activityListenerWrapper()
    {
        return Helpers.wrapThis(this);
    }

    /**
     * Returns the first session in enumeration order whose destination is within 150 m of the
     * ticket's, or null when none match. The table must exist.
     */
    public final TurnByTurnController findNavigationForTicket(GTicketPrivate ticket)
    {
        TurnByTurnController match = null;
        Enumeration<GTicketPrivate> tickets = mNavigationSessions.keys();
        while (tickets.hasMoreElements()) {
            GTicketPrivate navTicket = tickets.nextElement();
            TurnByTurnController navigation = mNavigationSessions.get(navTicket);
            if (isWithinDistance(ticket.getDestination(), navigation.getDestination())) {
                match = navigation;
                break;
            }
        }

        return match;
    }

    /**
     * Counts table entries, which are tickets and not distinct controllers, and returns 0 when no
     * table exists.
     */
    @Override
    public int getDirectionsProviderCount()
    {
        Dictionary<GTicketPrivate, TurnByTurnController> dll = mNavigationSessions;
        return (dll == null) ? 0 : dll.size();
    }

    /**
     * Looks up by the exact ticket key, unlike findNavigationForTicket, which matches by
     * destination.
     */
    public final TurnByTurnController getNavigation(GTicketPrivate ticket)
    {
        return mNavigationSessions.get(ticket);
    }


    public GBrirotoPrivate     mBriroto;                   // GBriroto reference used for jobs, etc.
    public GHashtable<GTicketPrivate, TurnByTurnController> mNavigationSessions;   // Navigation sessions keyed by ticket
    public GHistoryManager     mHistoryManager;            // Saved reference to history manager
    public CommonSink          mSink = new CommonSink(Helpers.staticString("DirectionsManager"));
    /**
     * Saved state; set in start and cleared in stop.
     */
    public GPrimitive          mPrim;
    public FileStorageUnit     mStateStore = new FileStorageUnit();
    public GRoutingConfigProvider mRoutingConfigProvider;
    public boolean             mForceEnabled = false;      // Allows clients to force navigation
    /**
     * Stored by setEtaQueryMode without validation.
     */
    public int                 mEtaQuery = 0;
    /**
     * Saved under travel_mode, though unregisterActivityUpdates resets it to 0 without saving.
     */
    public int                 mTravelMode = 0;
    public boolean             mActivityRecognition = false;
    public boolean             mActivityUpdatesRegistered = false;
    public GActivityProvider   mActivityProvider;
    /**
     * Last recognized activity; 0 until one arrives and again after updates are removed.
     */
    public int                 mDeviceActivity = 0;
    /**
     * True while registered as a Briroto listener; it prevents a second add and is cleared only in
     * stop.
     */
    public boolean             mListening = false;
    public boolean             mPaused = false;
}
