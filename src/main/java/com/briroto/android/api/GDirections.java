package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;

/**
 * This interface provides access to a Briroto direction service that can be
 * used to obtain directions between two locations.
 */
public interface GDirections extends GEventSink
{
    /**
     * Get this request's current state.
     *
     * @return The current state of this request.
     */
    int getState();

    /**
     * Get the origin location for this request.
     *
     * @return The origin location for this request.
     */
    GLatLng getOrigin();

    /**
     * Returns the bearing at the origin.
     *
     * @return The bearing at the origin.
     */
    float getBearing();

    /**
     * Get the destination location for this request.
     *
     * @return The destination location for this request.
     */
    GLatLng getDestination();

    /**
     * Get the estimated time of arrival (ETA) for this request.  This is a
     * computed value based on the request time and ETA duration for this
     * request.  A value of zero means it hasn't been set, or that data is not
     * currently available.
     *
     * @return The estimated time of arrival (ETA) for this request.  This is a
     *         computed value based on the request time and ETA duration for
     *         this request.
     */
    long getEta();

    /**
     * Same as getEta, but returns it as a timestamp used by GTicket.
     *
     * @see #getEta
     *
     * @return The ETA timestamp for use with tickets.
     */
    long getEtaTs();

    /**
     * Get the time this request was made.  This is the local device time.
     *
     * @return The time this request was made.  This is the local device time.
     */
    long getRequestTime();

    /**
     * Get the current travel mode for this request. See GTicket.TRAVEL_MODE_xyz.
     *
     * @return The current travel mode for this request. See GTicket.TRAVEL_MODE_xyz.
     */
    int getTravelMode();

    /**
     * Get the full step-by-step navigation steps for this request.
     *
     * @return An array of step-by-step GNavigationStep items for this request.
     */
    GArray<GNavigationStep> getNavigationSteps();

    /**
     * Returns this request's cached GTrack, if it exists.  An existing track
     * indicates that a request has been made between the origin and destination
     * of this request.
     *
     * @return A GTrack object containing the cached GTrack data for this
     *         request, or null if one is not available.
     */
    GTrack getTrack();
}
