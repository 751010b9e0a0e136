/*
 * Holds a named route stored under a path, with its location list, its places and a numeric state.
 * load asks the group manager's defined-route storage to extract the data for the path, passing
 * this object wrapped, and sets state 1. applyGeoJSONData and applyRouteAndPlaces fill the route
 * and places, and onLoadFailed sets state 3. decode and encode map the name, the path and a
 * geoJSON node through a GeoJsonRoute.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class DefinedRouteImpl
    implements GDefinedRoute
{
    /**
     * Starts in state 0 with no route or places until data is applied or copied in.
     */
    public DefinedRouteImpl(String name, String path, GBrirotoPrivate briroto)
    {
        m_name = name;
        m_path = path;
        m_briroto = briroto;
        m_state = 0;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public String getPath()
    {
        return m_path;
    }

    @Override
    public int getState()
    {
        return m_state;
    }

    @Override
    public GArray<GLocation> getRoute()
    {
        return m_route;
    }

    @Override
    public GArray<GPlace> getPlaces()
    {
        return m_places;
    }

    @Override
    public void load()
    {
        if (m_briroto != null) {
            GGroupManagerPrivate groupManager = (GGroupManagerPrivate)m_briroto.getGroupManager();
            GDefinedRouteStorage storage = groupManager.getDefinedRouteStorage();
            // Without briroto, storage or a non-empty path, nothing is requested and m_state keeps
            // its old value.
            if ((storage != null) && (!Helpers.isEmpty(m_path))) {
                // Loading
                m_state = 1;
                storage.extract(Helpers.wrapThis(this), m_path);
            }
        }
    }

    @Override
    public void invalidateCache()
    {
        // Uses the same guards as load, but only asks storage to drop what it caches for this
        // path; this object's state and data stay as they are.
        if (m_briroto != null) {
            GGroupManagerPrivate groupManager = (GGroupManagerPrivate)m_briroto.getGroupManager();
            GDefinedRouteStorage storage = groupManager.getDefinedRouteStorage();
            if ((storage != null) && (!Helpers.isEmpty(m_path))) {
                storage.invalidateCache(m_path);
            }
        }
    }

    @Override
    public void onLoadFailed()
    {
        // Marks the load as failed and keeps any route and places already held.
        m_state = 3;
    }

    @Override
    public void applyGeoJSONData(GPrimitive geoRoute)
    {
        // Parses the node through a GeoJsonRoute; a null route or place list leaves the previous
        // array untouched.
        RouteDetails details = new GeoJsonRoute();
        details.setFromPrimitive(geoRoute);
        GArray<GLocation> route = details.getRoute();
        if (route != null) {
            m_route = route.clone();
        }
        GArray<GPlace> places = details.getPlaces();
        if (places != null) {
            m_places = places.clone();
        }
        // State becomes 2 even when neither array was replaced.
        m_state = 2;
    }

    @Override
    public void applyRouteAndPlaces(GArray<GLocation> route, GArray<GPlace> places)
    {
        m_route = route.clone();
        m_places = places.clone();
        boolean success = ((m_route != null) && (m_places != null));
        // State 2 only when both arrays are set, otherwise it drops back to 0, the starting state.
        m_state = (success) ? 2 : 0;
    }

    @Override
    public void clone(GDefinedRoute route)
    {
        // Takes the other route's arrays straight from its getters without calling clone, unlike
        // the apply methods, and keeps this object's own m_briroto.
        m_name = route.getName();
        m_path = route.getPath();
        m_state = route.getState();
        m_route = route.getRoute();
        m_places = route.getPlaces();
    }

    @Override
    public void decode(GPrimitive node)
    {
        // A decoded route goes through applyGeoJSONData and so always ends in state 2.
        m_name = node.getString(Helpers.staticString("name"));
        m_path = node.getString(Helpers.staticString("path"));
        GPrimitive geoRoute = node.get(Helpers.staticString("geoJSON"));
        applyGeoJSONData(geoRoute);
    }

    @Override
    public void encode(GPrimitive node, int level)
    {
        // An empty name or path is left out of the node, but the geoJSON entry is always written
        // from the current places and route.
        if (!Helpers.isEmpty(m_name)) {
            node.put(Helpers.staticString("name"), m_name);
        }
        if (!Helpers.isEmpty(m_path)) {
            node.put(Helpers.staticString("path"), m_path);
        }
        RouteDetails details = new GeoJsonRoute();
        details.setPlaces(m_places);
        details.setRoute(m_route);
        GPrimitive routeData = details.toPrimitive();
        node.put(Helpers.staticString("geoJSON"), routeData);
    }

    public GArray<GLocation> m_route;
    public GArray<GPlace> m_places;
    public String m_name;
    public String m_path;
    public GBrirotoPrivate m_briroto;
    public int m_state;
}
