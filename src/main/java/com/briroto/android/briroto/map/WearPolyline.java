package com.briroto.android.briroto.map;

import android.graphics.Color;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * Wear map polyline abstraction.
 */
public class WearPolyline extends WearMapElement
{
    /**
     * Default constructor.
     * @param control Map control owning the element.
     */
    public WearPolyline(WearMapControl control)
    {
        // Initialize
        super();
        // The applied values start equal to the settings, so an existing polyline gets no color or
        // width call until a setter changes them.
        _appliedColor = Color.BLACK;
        _appliedWidth = 10;
        _color = _appliedColor;
        _width = _appliedWidth;
        _control = control;
    }

    /**
     * Sets the polyline color setting.
     * @param color Polyline color setting.
     */
    public void setColor(int color)
    {
        // Update color setting
        _color = color;
    }

    /**
     * Sets the polyline width setting.
     * @param width Polyline width setting.
     */
    public void setWidth(float width)
    {
        // Update width setting
        _width = width;
    }

    /**
     * Sets the track to be rendered by the polyline.
     * @param track Track to be rendered by the polyline, or null.
     */
    public void setTrack(GTrack track)
    {
        // Skip tracks that have not changed since the last call
        if (track != null)
        {
            // Check if the track has sub locations
            GList<GLocation> subs = track.getLocations();
            // A track with no location list leaves both the stored track and its summary
            // untouched, so nothing is redrawn for it.
            if (subs == null)
            {
                return;
            }
            // Compare against the stored track summary
            int len = subs.length();
            // An empty list stores a count of 0 and null for both ends.
            GLocation first = (len > 0) ? subs.getFirst() : null, last = (len > 0) ? subs.getLast() : null;
            // Locations are compared by reference, so a track edited in place that keeps the same
            // count and the same first and last objects counts as unchanged and is not redrawn.
            if ((len != _pointCount) || (first != _firstLocation) || (last != _lastLocation))
            {
                _pointCount = len;
                _firstLocation = first;
                _lastLocation = last;
            }
            else
            {
                // An unchanged track leaves _track as it was, so repeating the same track after
                // applyChanges has cleared it does nothing.
                return;
            }
        }
        // Update stored track
        _track = track;
    }

    //
    // WearMapElement overrides
    //
    @Override
    public boolean applyChanges()
    {
        // Nothing can be applied without a map
        GoogleMap googleMap = _control.getGoogleMap();
        if (googleMap == null)
        {
            return false;
        }
        // Translate track polyline points
        ArrayList<LatLng> points = null;
        if (_track != null)
        {
            // Reject incomplete track
            int len = _track.length();
            // With fewer than two points nothing is drawn and generic changes are not applied;
            // _track is kept, so a later apply tries again.
            if (len > 1)
            {
                // Alias sub locations
                GList<GLocation> subs = _track.getLocations();
                // A null location list leaves points null, so the polyline keeps whatever path it
                // had.
                if (subs != null)
                {
                    // Load all positions into array
                    points = new ArrayList<LatLng>(subs.length());
                    for (GLocation location : subs)
                    {
                        points.add(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                }
            }
            else
            {
                // Skip rendering
                return false;
            }
        }
        // Update or create the polyline instance
        if (_polyline == null)
        {
            // Create polyline instance
            PolylineOptions options = new PolylineOptions();
            options.visible(visible);
            options.zIndex(zIndex);
            options.color(_color);
            options.width(_width);
            // With no pending track the new polyline starts with no points.
            if (points != null)
            {
                options.addAll(points);
            }
            // A new polyline gets every setting at once, so no per-field comparison is needed on
            // this path.
            _polyline = googleMap.addPolyline(options);
        }
        else
        {
            // Load polyline instance state
            if (appliedVisible != visible)
            {
                _polyline.setVisible(visible);
            }
            if (appliedZIndex != zIndex)
            {
                _polyline.setZIndex(zIndex);
            }
            if (_appliedColor != _color)
            {
                _polyline.setColor(_color);
            }
            if (_appliedWidth != _width)
            {
                _polyline.setWidth(_width);
            }
            // Points are pushed only when a track was pending; otherwise the existing path stays.
            if (points != null)
            {
                _polyline.setPoints(points);
            }
        }
        // Sync tracked settings
        _appliedColor = _color;
        // The applied values are synced on both paths so the next apply only sends changed color
        // and width; _track is then cleared, so a path is uploaded once per setTrack.
        _appliedWidth = _width;
        // Release temporary settings
        _track = null;
        // Apply generic changes
        return super.applyChanges();
    }

    /**
     * Map control reference instance.
     */
    protected WearMapControl _control;
    /**
     * Wear Polyline instance (or null).
     */
    protected Polyline _polyline;
    /**
     * Applied track for path rendering.
     */
    protected GTrack _track;
    /**
     * Applied track point count.
     */
    protected int _pointCount;
    /**
     * Applied track starting point to render.
     */
    protected GLocation _firstLocation;
    /**
     * Applied track ending point to render.
     */
    protected GLocation _lastLocation;
    /**
     * Applied polyline color.
     */
    protected int _appliedColor;
    /**
     * Applied polyline width.
     */
    protected float _appliedWidth;
    /**
     * Polyline color.
     */
    protected int _color;
    /**
     * Polyline width.
     */
    protected float _width;
}
