package com.briroto.android.controls.map.google;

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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Briroto path drawn as a Google Maps polyline (type 1 trail segment, 2 route, 3 highlighted
 * route with casing and highlight lines). BrirotoMapViewGoogle.createPath adds the polylines
 * hidden; addPath shows them. Properties: 3 visible, 8 colour, 15 width in dp (trails), 18 width
 * in dp (routes), 19 z-index.
 */
public class MapPath implements GMapPath
{
    public Context context;
    public int pathType;
    public Polyline polyline;
    public Polyline casingPolyline;
    public Polyline highlightPolyline;
    public GPathSegment segment;
    public GTrack track;
    public int lineColor = Color.argb(255, 99, 99, 99);
    public boolean visible = true;
    public double minLat;
    public double minLng;
    public double maxLat;
    public double maxLng;

    public MapPath(int type)
    {
        pathType = type;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    public int getPathType()
    {
        return pathType;
    }

    public int getPathColor()
    {
        return lineColor;
    }

    public void setPolyline(Polyline polyline)
    {
        this.polyline = polyline;
    }

    public void setCasingPolyline(Polyline polyline)
    {
        casingPolyline = polyline;
    }

    public void setHighlightPolyline(Polyline polyline)
    {
        highlightPolyline = polyline;
    }

    public void setPolylinesVisible(boolean visible)
    {
        this.visible = visible;
        if (null != polyline) {
            polyline.setVisible(visible);
        }
        if (null != casingPolyline) {
            casingPolyline.setVisible(visible);
        }
        if (null != highlightPolyline) {
            highlightPolyline.setVisible(visible);
        }
    }

    public void removePolylines()
    {
        if (null != polyline) {
            polyline.remove();
        }
        if (null != casingPolyline) {
            casingPolyline.remove();
        }
        if (null != highlightPolyline) {
            highlightPolyline.remove();
        }
    }

    /**
     * Sets the points of every polyline and recomputes the bounds. With no points the previous
     * bounds stay.
     */
    public void setPoints(ArrayList<LatLng> points)
    {
        if (points.size() > 0) {
            minLat = 90.0;
            minLng = 180.0;
            maxLat = -90.0;
            maxLng = -180.0;
            for (LatLng point : points) {
                minLat = Math.min(minLat, point.latitude);
                minLng = Math.min(minLng, point.longitude);
                maxLat = Math.max(maxLat, point.latitude);
                maxLng = Math.max(maxLng, point.longitude);
            }
        }
        if (null != polyline) {
            polyline.setPoints(points);
        }
        if (null != casingPolyline) {
            casingPolyline.setPoints(points);
        }
        if (null != highlightPolyline) {
            highlightPolyline.setPoints(points);
        }
    }

    /**
     * Segment type 1 is drawn at about 30% opacity, 3 at about 70%, other types opaque; only the
     * RGB of lineColor is kept.
     */
    public void applyColor()
    {
        if (null == polyline) {
            return;
        }
        int alpha = Color.alpha(lineColor);
        if (null != segment) {
            alpha = 0xff;
            if (1 == segment.getSegmentType()) {
                alpha = 76;
            }
            else if (3 == segment.getSegmentType()) {
                alpha = 178;
            }
        }
        polyline.setColor(Color.argb(alpha, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor)));
    }

    @Override
    public void setSegment(GPathSegment segment)
    {
        this.segment = segment;
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if ((null != segment) && (null != segment.getLocations())) {
            for (GLocation location : segment.getLocations()) {
                points.add(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
        setPoints(points);
        applyColor();
    }

    @Override
    public void setTrack(GTrack track)
    {
        this.track = track;
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (null != track) {
            GList<GLocation> locations = track.getLocations();
            if (null != locations) {
                Enumeration<GLocation> e = locations.elements();
                while (e.hasMoreElements()) {
                    GLatLng latlng = e.nextElement();
                    points.add(new LatLng(latlng.getLatitude(), latlng.getLongitude()));
                }
            }
        }
        setPoints(points);
    }

    @Override
    public GLatLng getMinLatLng()
    {
        return new MapLatLng(minLat, minLng);
    }

    @Override
    public GLatLng getMaxLatLng()
    {
        return new MapLatLng(maxLat, maxLng);
    }

    @Override
    public void setProperty(int key, boolean value)
    {
        if (3 == key) {
            setPolylinesVisible(value);
        }
    }

    @Override
    public void setProperty(int key, String value)
    {
        if (8 == key && null != value) {
            // Color.parseColor throws IllegalArgumentException on an unrecognised colour string.
            lineColor = Color.parseColor(value);
            applyColor();
        }
    }

    @Override
    public void setProperty(int key, long value)
    {
    }

    @Override
    public void setProperty(int key, double value)
    {
        setProperty(key, (float)value);
    }

    @Override
    public void setProperty(int key, float value)
    {
        if (null == polyline) {
            return;
        }
        if ((15 == key && 1 == pathType) || 18 == key) {
            // The value is in dp: 4 dp at density 2.0 gives 8 px.
            float density = context.getResources().getDisplayMetrics().density;
            polyline.setWidth(value * density);
        }
        else if (19 == key) {
            // Casing and highlight keep their places just below and above the main line.
            polyline.setZIndex(value);
            if (null != casingPolyline) {
                casingPolyline.setZIndex(value - 0.01f);
            }
            if (null != highlightPolyline) {
                highlightPolyline.setZIndex(value + 0.01f);
            }
        }
    }

    @Override
    public void setProperty(int key, GCommon value)
    {
    }
}
