package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * This interface provides the routing rate and distance filter for tickets.
 */
public interface GRoutingRateCalculator extends GCommon
{
    /**
     * Gets the routing distance filter for the given ticket.
     *
     * @return The route distance filter for the given ticket.
     */
    float getRoutingDistanceFilterForTicket(GTicket ticket);

    /**
     * Gets the routing rate for the given ticket.
     *
     * @return The route request rate for the given ticket.
     */
    long getRoutingRateForTicket(GTicket ticket);
}
