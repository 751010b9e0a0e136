package com.briroto.android.api;

import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;

/**
 * This interface provides access to a Briroto directions engine which handles
 * life cycle of directions requests and caching results.
 */
public interface GDirectionsManager extends GEventSink
{
    /**
     * Query route path between two given locations with specific bearing.
     *
     * @param origin      The origin location we want directions from.
     * @param bearing     The origin bearing we want directions from.
     * @param destination The destination location we want directions to.
     * @param travelMode  The travel mode to use for this query. See GTicket.TRAVEL_MODE_xyz.
     * @param props       Custom properties that the provider may use and return in events.
     * @return a GDirections object keeping the status of current query and description of route.
     *
     * @see #queryDirections(GLatLng, GLatLng, int, GPrimitive)
     */
    GDirections queryDirections(GLatLng origin, float bearing, GLatLng destination, int travelMode, GPrimitive props);

    /**
     * Query route path between specific locations.
     *
     * @param origin      The origin location we want directions from.
     * @param destination The destination location we want directions to.
     * @param travelMode  The travel mode to use for this query. See GTicket.TRAVEL_MODE_xyz.
     * @param props       Custom properties that the provider may use and return in events.
     * @return a GDirections object keeping the status of current query and description of route.
     *
     * @see #queryDirections(GLatLng, float, GLatLng, int, GPrimitive)
     */
    GDirections queryDirections(GLatLng origin, GLatLng destination, int travelMode, GPrimitive props);

    /**
     * Sets the default travel mode.
     *
     * @param travelMode The travel mode to use. See GTicket.TRAVEL_MODE_xyz.
     *
     * @see #setTravelModeForTicket(GTicket, int)
     */
    void setTravelMode(int travelMode);

    /**
     * Returns the default travel mode.
     *
     * @return the default travel mode. See GTicket.TRAVEL_MODE_xyz.
     *
     * @see #setTravelMode(int)
     */
    int getTravelMode();

    /**
     * Sets the travel mode that should apply to a ticket.
     *
     * @param ticket     the ticket
     * @param travelMode The local travel mode that should apply to the ticket. See GTicket.TRAVEL_MODE_xyz.
     */
    void setTravelModeForTicket(GTicket ticket, int travelMode);

    /**
     * Selects the ticket for turn-by-turn.
     *
     * @param ticket The ticket to use.
     */
    void selectTicketForTurnByTurn(GTicket ticket);

    /**
     * Gets whether the device is stationary or not.
     *
     * @return <code>true</code> if the device is stationary; <code>false</code> otherwise.
     */
    boolean isDeviceStationary();

    /**
     * Gets the currently configured routing configuration provider.
     *
     * @return The configured routing configuration provider.
     */
    GRoutingConfigProvider getRoutingConfigProvider();

    /**
     * Configures the GDirectionsManager with a new routing configuration provider.
     *
     * @param provider The routing configuration provider to use.
     */
    void setRoutingConfigProvider(GRoutingConfigProvider provider);

    /**
     * This function sets the routing mode to be used when querying ETAs.
     *
     * @param mode The routing mode to use.
     */
    void setEtaQueryMode(int mode);

    /**
     * This function gets the routing mode to be used when querying ETAs.
     */
    int getEtaQueryMode();

    /**
     * This function gets the value for the current device activity.
     */
    int getDeviceActivity();

    /**
     * This function returns if the activity recognition is enabled.
     */
    boolean isActivityRecognitionEnabled();

    /**
     * This function sets if the activity recognition should be enabled.
     *
     * @param enable Whether activity recognition should be enabled.
     */
    void enableActivityRecognition(boolean enable);
        
}
