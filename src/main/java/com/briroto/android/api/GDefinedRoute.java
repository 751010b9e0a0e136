package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;

/**
 * This interface represents a defined route.
 */
public interface GDefinedRoute extends GPersistable
{
    /**
     * This function loads this route's geometry from its associated GeoJSON file.
     */
    void load();

    /**
     * This function invalidates the GeoJSON cache containing the persisted route
     * geometry.
     */
    void invalidateCache();

    /**
     * This function declares that the route's geometry is now available.
     *
     * @param route  The decoded route points.
     * @param places The decoded places points.
     */
    void applyRouteAndPlaces(GArray<GLocation> route, GArray<GPlace> places);

    /**
     * This function is used to apply route and places from GeoJSON data.
     */
    void applyGeoJSONData(GPrimitive data);

    /**
     * This function declares that the route's geometry is no longer available.
     */
    void onLoadFailed();

    /**
     * This route's UI name.
     */
    String getName();

    /**
     * This route's GeoJSON path.
     */
    String getPath();

    /**
     * Access to this route's places list.
     */
    GArray<GPlace> getPlaces();

    /**
     * Access to this route's route points list.
     */
    GArray<GLocation> getRoute();

    /**
     * This function clones the given route into this route.
     *
     * @param src The source route to clone into this route.
     */
    void clone(GDefinedRoute src);
    
    /**
     * This route's state.
     */
    int getState();
}
