/*
 * Holds a site's invite code, ticket id, request invite code, a boundary polygon and a list of
 * restricted-zone polygons. The first constructor builds them from a server object, reading
 * lat/lng point lists under org_metadata.base_location_poly and org_metadata.hazard_polygons. The
 * second constructor takes the polygons directly. encode writes the non-empty codes and any
 * present polygons under "boundary" and "restricted_zones", and decode reads those same keys back,
 * so the persisted layout differs from the server's.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGeoPolygon;
import com.briroto.android.api.GSiteConfiguration;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * SiteConfigurationImpl class holds a site's boundary and restricted zones along with its ticket and invite codes.
 */
public class SiteConfigurationImpl implements GSiteConfiguration
{
    public SiteConfigurationImpl(GPrimitive primitive, String requestInviteCode)
    {
        // The request invite code comes from the caller, not from the server object.
        _requestInviteCode = requestInviteCode;

        _ticketId = primitive.getString(Helpers.staticString("ticket_id"));
        _inviteCode = primitive.getString(Helpers.staticString("invite_code"));

        // Parse out the base/restricted area for this site if it exists
        if( primitive.hasKey(Helpers.staticString("org_metadata")) ) {
            GPrimitive org_metadata = primitive.get(Helpers.staticString("org_metadata"));

            // The base location first, has lat and lng for this site
            if( org_metadata.hasKey(Helpers.staticString("base_location_poly")) ) {
                GPrimitive base_location_poly = org_metadata.get(Helpers.staticString("base_location_poly"));

                // Parse out the base location points list
                if( base_location_poly.hasKey(Helpers.staticString("points")) ) {
                    GVector<GLatLng> baseLocationPointList = new GVector<GLatLng>();
                    GPrimitive base_location_poly_points = base_location_poly.get(Helpers.staticString("points"));
                    GArray<GPrimitive> base_location_poly_points_arr = base_location_poly_points.getArray();

                    int points = base_location_poly_points_arr.length();
                    // Points keep their array order. For example, [{lat:1,lng:2},{lat:3,lng:4}]
                    // becomes a polygon with vertices (1,2) then (3,4).
                    for (int i = 0; i < points; i++) {
                        double lat = base_location_poly_points_arr.at(i).getDouble(Helpers.staticString("lat"));
                        double lng = base_location_poly_points_arr.at(i).getDouble(Helpers.staticString("lng"));
                        GLatLng mark = new LatLngImpl(lat, lng);
                        baseLocationPointList.addElement(mark);
                    }
                    _boundary = new GeoPolygonImpl(null, baseLocationPointList);
                }
            }

            // Now the restricted areas if they exist
            if( org_metadata.hasKey(Helpers.staticString("hazard_polygons")) ) {
                // Parse out the individual restricted areas
                GVector<GGeoPolygon> restrictedZoneList = new GVector<GGeoPolygon>();
                GPrimitive hazard_polygons = org_metadata.get(Helpers.staticString("hazard_polygons"));
                GArray<GPrimitive> hazard_polygons_arr = hazard_polygons.getArray();

                int hazard_areas = hazard_polygons_arr.length();
                for (int j = 0; j < hazard_areas; j++) {
                    GPrimitive hazard_polygon = hazard_polygons_arr.at(j);
                    // Hazard entries without "points" are skipped, so the list can be shorter than
                    // the array. An empty array gives an empty list, not null.
                    if( hazard_polygon.hasKey(Helpers.staticString("points")) ) {
                        // Parse out the points
                        GVector<GLatLng> restrictedZonePointList = new GVector<GLatLng>();
                        GPrimitive hazard_polygon_points = hazard_polygon.get(Helpers.staticString("points"));
                        GArray<GPrimitive> hazard_polygon_points_arr = hazard_polygon_points.getArray();

                        int restrictedZonePoints = hazard_polygon_points_arr.length();
                        for (int k = 0; k < restrictedZonePoints; k++) {
                            double lat = hazard_polygon_points_arr.at(k).getDouble(Helpers.staticString("lat"));
                            double lng = hazard_polygon_points_arr.at(k).getDouble(Helpers.staticString("lng"));
                            GLatLng mark = new LatLngImpl(lat, lng);
                            restrictedZonePointList.addElement(mark);
                        }
                        GGeoPolygon restrictedZonePolygon = new GeoPolygonImpl(null, restrictedZonePointList);
                        restrictedZoneList.addElement(restrictedZonePolygon);
                    }
                }
                _restrictedAreas = restrictedZoneList;
            }
        }
    }

    public SiteConfigurationImpl(GGeoPolygon baseLocationPolygon, GArray<GGeoPolygon> restrictedAreas)
    {
        // The codes are null here, so encode writes only the polygons for an object built this
        // way.
        _boundary = baseLocationPolygon;
        _restrictedAreas = restrictedAreas;

        _ticketId = null;
        _inviteCode = null;
        _requestInviteCode = null;
    }

    // GPersistable
    @Override
    public void decode(GPrimitive primitive)
    {
        // The three codes are reassigned every time decode runs. The polygons are replaced only
        // when their keys are present, and otherwise keep their earlier values.
        _inviteCode = primitive.getString(Helpers.staticString("invite_code"));
        _ticketId = primitive.getString(Helpers.staticString("ticket_id"));
        _requestInviteCode = primitive.getString(Helpers.staticString("request_invite_code"));

        // Base area
        GPrimitive boundaryPrimitive = primitive.get(Helpers.staticString("boundary"));
        if (null != boundaryPrimitive) {
            // An empty polygon is created first and then filled by its own decode.
            _boundary = new GeoPolygonImpl(null, null);
            _boundary.decode(boundaryPrimitive);
        }
        // Restricted Zones
        GPrimitive restrictedZonesPrimitive = primitive.get(Helpers.staticString("restricted_zones"));
        if (null != restrictedZonesPrimitive) {
            int length = restrictedZonesPrimitive.size();
            // Build it
            GVector v = new GVector(length);
            // Zones are read by index, in the same order encode appended them.
            for (int i = 0; i < length; ++i) {
                GPrimitive p = restrictedZonesPrimitive.get(i);
                GPersistable locationMark = new GeoPolygonImpl(null, null);
                locationMark.decode(p);
                v.addElement(locationMark);
            }
            _restrictedAreas = v;
        }
    }
    @Override
    public void encode(GPrimitive primitive, int version)
    {
        // Null or empty codes are left out of the output, so a round trip keeps them absent.
        if (!Helpers.isEmpty(_inviteCode)) {
            primitive.put(Helpers.staticString("invite_code"), _inviteCode);
        }
        if (!Helpers.isEmpty(_ticketId)) {
            primitive.put(Helpers.staticString("ticket_id"), _ticketId);
        }
        if (!Helpers.isEmpty(_requestInviteCode)) {
            primitive.put(Helpers.staticString("request_invite_code"), _requestInviteCode);
        }
        // Base area
        if (_boundary != null) {
            GPrimitive boundaryPrimitive = CoreFactory.createPrimitive(2);
            _boundary.encode(boundaryPrimitive, version);
            primitive.put(Helpers.staticString("boundary"), boundaryPrimitive);
        }
        // Restricted Zones
        if (_restrictedAreas != null) {
            // Each zone is encoded into its own object and appended to a list primitive, which
            // preserves the order for decode.
            Primitive restrictedPrimitive = new Primitive(1);
            int size = _restrictedAreas.length();
            for (int i = 0; i < size; i++) {
                GGeoPolygon zone = _restrictedAreas.at(i);
                Primitive zonePrimitive = new Primitive(2);
                zone.encode(zonePrimitive, version);
                restrictedPrimitive.put(zonePrimitive);
            }
            primitive.put(Helpers.staticString("restricted_zones"), restrictedPrimitive);
        }
    }
    // End GPersistable

    // GSiteConfiguration
    @Override
    public String getInviteCode()
    {
        return _inviteCode;
    }
    @Override
    public String getTicketId()
    {
        return _ticketId;
    }
    @Override
    public String getRequestInviteCode()
    {
        return _requestInviteCode;
    }
    @Override
    public GGeoPolygon getBoundary()
    {
        return _boundary;
    }
    @Override
    public GArray<GGeoPolygon> getRestrictedZones()
    {
        return _restrictedAreas;
    }
    // End GSiteConfiguration

    public String _requestInviteCode;
    public String _inviteCode;
    public String _ticketId;
    public GGeoPolygon _boundary;
    public GArray<GGeoPolygon> _restrictedAreas;
}
