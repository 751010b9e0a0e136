/*
 * Converts between a GeoJSON FeatureCollection and two lists: named places taken from Point
 * features, and one route built from LineString positions. setFromPrimitive parses into fresh
 * vectors and swaps both in together. setRoute and setPlaces replace one list directly. Each
 * successful write drops cachedPrimitive, so toPrimitive rebuilds the GeoJSON through
 * buildPrimitive only after a change and otherwise returns the same object.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Assigning route or places straight to the public fields bypasses the setters and leaves
 * cachedPrimitive as it was.
 */
public class GeoJsonRoute implements RouteDetails {
    public GArray<GLocation> route = null;
    public GArray<GPlace> places = null;
    /**
     * Null means the GeoJSON has not been built since the last setter or successful parse;
     * toPrimitive fills it.
     */
    public GPrimitive cachedPrimitive = null;


    @Override
    public void setFromPrimitive(GPrimitive value) {
        GArray<GPlace> tempPlaces;
        GArray<GLocation> tempRoute;
        GPrimitive prop;
        GPrimitive geom;
        GPrimitive coord;
        GArray<GPrimitive> array;
        String type;
        int i;
        int j;
        int max;

        // extract values from GeoJSON
        prop = value.get(Helpers.staticString("features"));
        // When "features" is absent or not an array, nothing is changed: the old places, route and
        // cache all stay.
        if (null != prop && prop.isArray()) {
            GArray<GPrimitive> features = prop.getArray();
            int numFeatures = features.length();
            GVector<GPlace> tempPlacesV = new GVector<GPlace>();
            GVector<GLocation> tempRouteV = new GVector<GLocation>();
            // Features are read in order. A feature lacking geometry, a type string or a
            // coordinates array is skipped without error, as is any type other than Point or
            // LineString.
            for (i=0; i < numFeatures; ++i) {
                prop = features.at(i);
                GPrimitive settings = prop.get(Helpers.staticString("properties"));
                geom = prop.get(Helpers.staticString("geometry"));
                if (geom != null) {
                    type = geom.getString(Helpers.staticString("type"));
                    if (type != null) {
                        coord = geom.get(Helpers.staticString("coordinates"));
                        if (coord != null && coord.isArray()) {
                            array = coord.getArray();
                            // A Point needs at least two numbers. GeoJSON gives longitude first,
                            // so index 1 is passed before index 0: coordinates [13.4, 52.5] create
                            // a place from 52.5 then 13.4. The name comes from "prop0" in
                            // properties and is null when properties is absent.
                            if (Helpers.safeEquals(type, Helpers.staticString("Point"))) {
                                if (array.length() >= 2) {
                                    String name = null;
                                    if (null != settings) {
                                        name = settings.getString(Helpers.staticString("prop0"));
                                    }
                                    tempPlacesV.addElement(BrirotoFactory.createPlace(coord.getDouble(1), coord.getDouble(0), name));
                                }
                            } else if (Helpers.safeEquals(type, Helpers.staticString("LineString"))) {
                                // Every LineString appends to the same route, so two lines of 3
                                // and 4 positions give one route of 7 points in feature order;
                                // positions that are not arrays are dropped.
                                max = array.length();
                                for (j = 0; j < max; ++j) {
                                    prop = coord.get(j);
                                    if (prop != null && prop.isArray()) {
                                        tempRouteV.addElement(CoreFactory.createLocation(prop.getDouble(1), prop.getDouble(0)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Built in temporaries and assigned only after the loop, so places and route change
            // together, and a collection with no usable features yields two empty lists rather
            // than nulls.
            tempPlaces = tempPlacesV;
            tempRoute = tempRouteV;

            // update cached values
            places = tempPlaces;
            route = tempRoute;
            cachedPrimitive = null;
        }
    }

    @Override
    public void setRoute(GArray<GLocation> value) {
        route = value;
        cachedPrimitive = null;
    }

    @Override
    public void setPlaces(GArray<GPlace> value) {
        places = value;
        cachedPrimitive = null;
    }

    @Override
    public GArray<GPlace> getPlaces() {
        return places;
    }

    @Override
    public GArray<GLocation> getRoute() {
        return route;
    }

    /**
     * Writes places first, each as a Point feature with its name under "prop0", then the whole
     * route as a single LineString feature with empty properties. Positions are written longitude
     * then latitude, the same order setFromPrimitive reads, so coordinates survive a round trip,
     * but several input LineStrings come back merged into one.
     */
    public final GPrimitive buildPrimitive() {
        GPrimitive result = CoreFactory.createPrimitive(2);
        result.put(Helpers.staticString("type"), Helpers.staticString("FeatureCollection"));

        GPrimitive features = CoreFactory.createPrimitive(1);
        if (null != places) {
            for (GPlace place : places) {
                GPrimitive feature = CoreFactory.createPrimitive(2);
                feature.put(Helpers.staticString("type"), Helpers.staticString("Feature"));

                GPrimitive geometry = CoreFactory.createPrimitive(2);
                geometry.put(Helpers.staticString("type"), Helpers.staticString("Point"));

                GPrimitive coordinates = CoreFactory.createPrimitive(1);
                coordinates.put(place.getLongitude());
                coordinates.put(place.getLatitude());

                geometry.put(Helpers.staticString("coordinates"), coordinates);
                feature.put(Helpers.staticString("geometry"), geometry);

                GPrimitive properties = CoreFactory.createPrimitive(2);
                properties.put(Helpers.staticString("prop0"), place.getName());
                feature.put(Helpers.staticString("properties"), properties);
                features.put(feature);
            }
        }
        // A null or empty route adds no feature, so with no places either the "features" list is
        // empty.
        if (route != null && route.length() > 0) {
            //Features
            GPrimitive feature = CoreFactory.createPrimitive(2);
            feature.put(Helpers.staticString("type"), Helpers.staticString("Feature"));

            //Geometry
            GPrimitive geometry = CoreFactory.createPrimitive(2);
            geometry.put(Helpers.staticString("type"), Helpers.staticString("LineString"));

            //Coordinates
            GPrimitive coordinates = CoreFactory.createPrimitive(1);
            for (GLatLng location : route) {
                GPrimitive latlng = CoreFactory.createPrimitive(1);
                latlng.put(location.getLongitude());
                latlng.put(location.getLatitude());
                coordinates.put(latlng);
            }

            geometry.put(Helpers.staticString("coordinates"), coordinates);
            feature.put(Helpers.staticString("geometry"), geometry);

            GPrimitive properties = CoreFactory.createPrimitive(2);
            feature.put(Helpers.staticString("properties"), properties);
            features.put(feature);
        }

        result.put(Helpers.staticString("features"), features);

        return result;
    }

    @Override
    public GPrimitive toPrimitive() {
        // Built when needed and returned as is on later calls until the data changes.
        GPrimitive result = cachedPrimitive ;
        if (result != null) {
            return result ;
        }

        result = buildPrimitive() ;
        cachedPrimitive = result ;
        return result ;
    }
}
