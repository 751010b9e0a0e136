package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GNavigationStep;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Implementation of GDirectionsPrivate which remembers the state of a
 * directions request and notifies listeners when it completes.
 *
 */
public class DirectionsImpl implements GDirectionsPrivate
{
    /**
     * Constructs the GDirections object
     * @param requestTime time of the request
     * @param origin location
     * @param originHeading bearing in which the origin is heading
     * @param destination location
     * @param travelMode mode
     */
    public DirectionsImpl(long requestTime, GLatLng origin, float originHeading, GLatLng destination, int travelMode)
    {
        // State runs 0 at construction, 1 once fetching starts, then 2 after set() or 3 after
        // failed() or noRouteFound().
        m_state = 0;
        m_requestTime = requestTime;
        m_origin = origin;
        m_bearing = originHeading;
        m_destination = destination;
        m_travelMode = travelMode;
        m_etaTs = 0;
        m_eta = 0;
        // Track and navigation steps stay null until set() runs; failure paths never fill them.
        m_navigationSteps = null;
        m_sink = new CommonSink(Helpers.staticString("Directions"));
    }

    /**
     * @see com.briroto.android.api.GEventSink#addListener(GEventListener)
     */
    public boolean addListener(GEventListener listener)
    {
        return m_sink.addListener(listener);
    }

    /**
     * @see com.briroto.android.api.GEventListener#eventsOccurred(GBriroto, int, int, Object)
     */
    public void eventsOccurred(GBriroto briroto, int type1, int type2, Object obj1)
    {
        // The sink reports the wrapped this as the event source, not the caller.
        m_sink.eventsOccurred(Helpers.wrapThis(this), briroto, type1, type2, obj1);
    }

    /**
     * Indicates failure.
     */
    public void failed()
    {
        // State changes before the notification so listeners reading getState() see the final
        // value.
        m_state = 3;
        notifyFailed();
    }

    /**
     * Starts the fetching process.
     */
    public void fetchingStarted(GBriroto briroto)
    {
        m_state = 1;
        // Notifications depend on this: before fetchingStarted, or after one notification,
        // m_briroto is null and completion calls update fields without telling anyone.
        m_briroto = briroto;
    }

    /**
     * @see com.briroto.android.api.GDirections.getBearing()
     */
    public float getBearing()
    {
        return m_bearing;
    }

    /**
     * @see com.briroto.android.api.GEventSink#getContext(long)
     */
    public Object getContext(long contextId)
    {
        return m_sink.getContext(contextId);
    }

    /**
     * @see com.briroto.android.api.GEventSink#getContextKeys()
     */
    public Enumeration<Long> getContextKeys()
    {
        return m_sink.getContextKeys();
    }

    /**
     * @see com.briroto.android.api.GDirections.getDestination()
     */
    public GLatLng getDestination()
    {
        return m_destination;
    }

    /**
     * @see com.briroto.android.api.GDirections.getEta()
     */
    public long getEta()
    {
        return m_eta;
    }

    /**
     * @see com.briroto.android.api.GDirections.getEtaTs()
     */
    public long getEtaTs()
    {
        return m_etaTs;
    }

    /**
     * @see com.briroto.android.api.GEventSink#getListeners()
     */
    public GArray<GEventListener> getListeners()
    {
        return m_sink.getListeners();
    }
    /**
     * @see com.briroto.android.lib.GDirectionsPrivate.getNavigationSteps()
     */
    public GArray<GNavigationStep> getNavigationSteps()
    {
        return m_navigationSteps;
    }

    /**
     * @see com.briroto.android.api.GDirections.getOrigin()
     */
    public GLatLng getOrigin()
    {
        return m_origin;
    }

    /**
     * @see com.briroto.android.api.GDirections.getRequestTime()
     */
    public long getRequestTime()
    {
        return m_requestTime;
    }

    /**
     * @see com.briroto.android.api.GDirections.getState()
     */
    public int getState()
    {
        return m_state;
    }

    /**
     * @see com.briroto.android.api.GDirections.getTrack()
     */
    public GTrack getTrack()
    {
        return m_track;
    }

    /**
     * @see com.briroto.android.api.GDirections.getTravelMode()
     */
    public int getTravelMode()
    {
        return m_travelMode;
    }

    /**
     * @see com.briroto.android.api.GEventSink#hasContext(long)
     */
    public boolean hasContext(long contextId)
    {
        return m_sink.hasContext(contextId);
    }

    /**
     * Notify the failure.
     */
    public final void notifyFailed()
    {
        // Each notify fires at most once per fetch because m_briroto is cleared afterwards. E.g.
        // set() then failed() sends only the found event, yet state ends at 3.
        GBriroto briroto = m_briroto;
        if (null == briroto) {
            return;
        }

        // Bits 1 and 2 are handled alike by DirectionsListener; bit 4 is sent by notifyNoRoute.
        eventsOccurred(briroto, 19, 2, Helpers.wrapThis(this));
        // Cleared only after dispatch; a listener that triggers another notify during dispatch
        // still finds m_briroto set.
        m_briroto = null;
    }

    /**
     * Notify on not found.
     */
    public final void notifyNoRoute()
    {
        GBriroto briroto = m_briroto;
        if (null == briroto) {
            return;
        }

        eventsOccurred(briroto, 19, 4, Helpers.wrapThis(this));
        m_briroto = null;
    }

    /**
     * Notify on found.
     */
    public final void notifyFound()
    {
        GBriroto briroto = m_briroto;
        if (null == briroto) {
            return;
        }

        eventsOccurred(briroto, 19, 1, Helpers.wrapThis(this));
        m_briroto = null;
    }

    /**
     * @see com.briroto.android.lib.GDirectionsPrivate.noRouteFound()
     */
    public void noRouteFound()
    {
        // The requested travel mode is replaced with 1 before listeners are told, so they no
        // longer see the original mode.
        m_travelMode = 1;
        m_state = 3;
        notifyNoRoute();
    }

    /**
     * @see com.briroto.android.api.GEventSink#removeListener(GEventListener)
     */
    public boolean removeListener(GEventListener listener)
    {
        return m_sink.removeListener(listener);
    }

    /**
     * Set the response values from directions.
     */
    public void set(long etaTs, long eta, GTrack track, GArray<GNavigationStep> navigationSteps)
    {
        // All result fields are written before state 2 and the notification, so listeners see a
        // complete result.
        m_etaTs = etaTs;
        m_eta = eta;
        m_track = track;
        m_navigationSteps = navigationSteps;
        m_state = 2;
        notifyFound();
    }

    /**
     * @see com.briroto.android.api.GEventSink#associateContext(long, Object)
     */
    public void associateContext(long contextId, Object context)
    {
        m_sink.associateContext(contextId, context);
    }

    /**
     * @see com.briroto.android.api.GEventSink#clearContext(long)
     */
    public void clearContext(long contextId)
    {
        m_sink.clearContext(contextId);
    }

    /**
     * @see com.briroto.android.api.GEventSink#deriveContext(GEventSink)
     */
    public void deriveContext(GEventSink listener)
    {
        m_sink.deriveContext(listener);
    }

    /**
     * Current state.
     */
    public int m_state;

    /**
     * Time of the request.
     */
    public long m_requestTime;

    /**
     * Origin.
     */
    public GLatLng m_origin;

    /**
     * Origin bearing.
     */
    public float m_bearing;

    /**
     * Destination for request.
     */
    public GLatLng m_destination;

    /**
     * Travel mode for request.
     */
    public int m_travelMode;

    /**
     * Briroto object we're associated with.  Set while fetching, cleared once listeners are notified.
     */
    public GBriroto m_briroto;

    /**
     * ETA timestamp.
     */
    public long m_etaTs;

    /**
     * ETA value.
     */
    public long m_eta;

    /**
     * Route we found.
     */
    public GTrack m_track;

    /**
     * The array of navigation steps to guide the user to their destination.
     */
    public GArray<GNavigationStep> m_navigationSteps;

    /**
     * Event sink.
     */
    public CommonSink m_sink;
}
