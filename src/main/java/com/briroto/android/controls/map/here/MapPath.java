/*
 * Wraps one HERE MapPolyline that draws either a path segment or a whole track, and records the
 * latitude/longitude bounding box of the points it was built from. setSegment and setTrack take
 * the old polyline off the map, rebuild it from the new source and add it back. They add nothing
 * while map is null, and the width property reads context, so setMap and setContext are expected
 * before them. Colour, width and visibility arrive through the numbered setProperty overloads, and
 * a segment's type lowers the line's alpha.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;
import android.graphics.Color;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.GPathSegment;
import com.briroto.android.map.MapLatLng;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolyline;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapPolyline;

import java.util.ArrayList;
import java.util.Enumeration;

@SuppressWarnings("UnusedDeclaration")
public class MapPath implements GMapPath
{
    public Context context;
    public Map map;
    public int pathType;
    public MapPolyline polyline;
    public GPathSegment segment;
    public GTrack track;
    /**
     * Colour from property 8, stored with its own alpha, which segments replace when drawing; the
     * default 0 is fully transparent.
     */
    public int lineColor = 0;
    /**
     * Line width in pixels; property 15 sets it from a dp value times density.
     */
    public float lineWidth = 5.0f;
    /**
     * Bounds of the last point list built. They are reset only when a point source exists, so a
     * missing source leaves the earlier values, or zeros if nothing was ever built.
     */
    public double minLat;
    public double minLng;
    public double maxLat;
    public double maxLng;

    public MapPath(final int type) {
        pathType = type;
    }

    public void buildPolylineFromSegment() {
        final ArrayList<GeoCoordinate> list = new ArrayList<GeoCoordinate>();

        if ((null != segment) && (null != segment.getLocations())) {
            // Starting from the opposite extremes lets the first point set all four bounds: points
            // (10, 20) and (12, 18) give min (10, 18) and max (12, 20).
            minLat = 90.0;
            minLng = 180.0;
            maxLat = -90.0;
            maxLng = -180.0;

            for (final GLocation location : segment.getLocations()) {
                final GLatLng latlng = location;
                list.add(new GeoCoordinate(latlng.getLatitude(), latlng.getLongitude()));
                minLat = Math.min(minLat, latlng.getLatitude());
                minLng = Math.min(minLng, latlng.getLongitude());
                maxLat = Math.max(maxLat, latlng.getLatitude());
                maxLng = Math.max(maxLng, latlng.getLongitude());
            }
        }

        // With no points, the polyline field is left as it was; otherwise a new MapPolyline at
        // z-index 1 replaces it, using lineColor as stored.
        if (list.size() > 0) {
            final GeoPolyline geoPolyline = new GeoPolyline(list);
            polyline = new MapPolyline(geoPolyline);
            polyline.setLineWidth((int) lineWidth);
            polyline.setLineColor(lineColor);
            polyline.setZIndex(1);
        }
    }


    public void buildPolylineFromTrack() {
        final ArrayList<GeoCoordinate> list = new ArrayList<GeoCoordinate>();

        if (null != track) {
            // Track locations are read through an Enumeration, and the bounds are tracked the same
            // way as in buildPolylineFromSegment.
            final GList<GLocation> locations = track.getLocations();

            if (null != locations) {
                minLat = 90.0;
                minLng = 180.0;
                maxLat = -90.0;
                maxLng = -180.0;

                final Enumeration<GLocation> enumeration = locations.elements();
                while (enumeration.hasMoreElements()) {
                    final GLatLng latlng = enumeration.nextElement();
                    list.add(new GeoCoordinate(latlng.getLatitude(), latlng.getLongitude()));
                    minLat = Math.min(minLat, latlng.getLatitude());
                    minLng = Math.min(minLng, latlng.getLongitude());
                    maxLat = Math.max(maxLat, latlng.getLatitude());
                    maxLng = Math.max(maxLng, latlng.getLongitude());
                }
            }
        }

        if (list.size() > 0) {
            final GeoPolyline geoPolyline = new GeoPolyline(list);
            polyline = new MapPolyline(geoPolyline);
            polyline.setLineWidth((int) lineWidth);
            polyline.setLineColor(lineColor);
            polyline.setZIndex(1);
        }
    }


    public Map getMap() {
        return map;
    }


    @Override
    public GLatLng getMaxLatLng() {
        return new MapLatLng(maxLat, maxLng);
    }


    @Override
    public GLatLng getMinLatLng() {
        return new MapLatLng(minLat, minLng);
    }


    @Override
    public int getPathType() {
        return pathType;
    }


    public MapPolyline getPolyline() {
        return polyline;
    }


    public GPathSegment getSegment() {
        return segment;
    }


    public void setContext(Context context) {
        this.context = context;
    }


    public void setMap(final Map map) {
        this.map = map;
    }


    public void setPathType(final int pathType) {
        this.pathType = pathType;
    }


    public void setPolyline(final MapPolyline polyline) {
        this.polyline = polyline;
    }


    @SuppressWarnings("UnusedParameters")
    @Override
    public void setProperty(final int property, final double value) {
    }


    @Override
    public void setSegment(final GPathSegment segment) {
        this.segment = segment;

        // The old polyline is taken off the map before the field is replaced; otherwise it would
        // stay drawn next to the new one.
        if (null != polyline) {
            if (null != map) {
                map.removeMapObject(polyline);
            }
        }

        buildPolylineFromSegment();

        // Segment type 1 draws at alpha 76 and type 3 at alpha 178 out of 255, and other types
        // stay opaque; with lineColor #FF0000, type 1 gives 0x4CFF0000.
        int alpha = 0xff;

        if (null != this.segment) {
            if (1 == this.segment.getSegmentType()) {
                alpha = 76;
            }
            else if (3 == this.segment.getSegmentType()) {
                alpha = 178;
            }
        }

        // The polyline is added to the map only when one exists and a map has been set.
        if (null != polyline) {
            polyline.setLineColor(Color.argb(alpha, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor)));

            if (null != map) {
                map.addMapObject(polyline);
            }
        }
    }


    @Override
    public void setTrack(GTrack track) {
        this.track = track;

        if (null != polyline) {
            if (null != map) {
                map.removeMapObject(polyline);
            }
        }

        buildPolylineFromTrack();

        // Track polylines keep lineColor's own alpha, since no segment alpha applies here.
        if (null != map) {
            if (null != polyline) {
                map.addMapObject(polyline);
            }
        }
    }


    @SuppressWarnings("UnusedParameters")
    @Override
    public void setProperty(final int property, final long value) {
    }


    @SuppressWarnings("UnusedParameters")
    @Override
    public void setProperty(final int property, final GCommon value) {
    }

    @Override
    public void setProperty(final int property, final float value) {
        // Width changes apply only to path type 1. The dp value is scaled by screen density and
        // truncated when applied, so 2.5 at density 3 gives 7.5, drawn as 7.
        if (15 == property) {
            if (1 == getPathType()) {
                final float d = context.getResources().getDisplayMetrics().density;
                lineWidth = value * d;
                if (null != polyline) {
                    polyline.setLineWidth((int) lineWidth);
                }
            }
        }
    }


    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public void setProperty(final int property, final boolean value) {
        // Visibility is applied only to a polyline that already exists.
        if (3 == property) {
            if (null != polyline) {
                polyline.setVisible(value);
            }
        }
    }


    @Override
    public void setProperty(final int property, final String value) {
        if (8 == property) {
            if (null != value) {
                // Color.parseColor throws IllegalArgumentException for an unrecognised string; a
                // null value is ignored.
                lineColor = Color.parseColor(value);

                if (null != polyline) {
                    // The same alpha rule as setSegment, so a colour change keeps the segment's
                    // transparency; without a segment the line is drawn opaque.
                    int alpha = 0xff;

                    if (null != segment) {
                        if (1 == segment.getSegmentType()) {
                            alpha = 76;
                        }
                        else if (3 == segment.getSegmentType()) {
                            alpha = 178;
                        }
                    }

                    polyline.setLineColor(Color.argb(alpha, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor)));
                }
            }
        }
    }
}
