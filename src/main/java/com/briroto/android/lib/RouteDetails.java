package com.briroto.android.lib;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

/**
 * Interface which contains details on a route, including places and path.
 *
 */
public interface RouteDetails extends GCommon
{
    /**
     * Get the route used by this trip.
     * @return path
     */
    GArray<GLocation> getRoute();

    /**
     * Get the places used by this trip.
     * @return places
     */
    GArray<GPlace> getPlaces();

    /**
     * Encode the data associated with this object into a primitive.
     * @return primitive with data representing this object
     */
    GPrimitive toPrimitive();

    /**
     * Set the route used by this trip.
     * @param route
     */
    void setRoute(GArray<GLocation> route);

    /**
     * Set the places used by this trip.
     * @param places place list
     */
    void setPlaces(GArray<GPlace> places);

    /**
     * Set from the given primitive.
     * @param primitive to set from
     */
    void setFromPrimitive(GPrimitive primitive);
}
