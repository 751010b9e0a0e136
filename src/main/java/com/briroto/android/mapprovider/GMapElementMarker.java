package com.briroto.android.mapprovider;

/**
 * Base class (similar to interface) that should be implemented by factories that provide marker
 * map element objects.
 */

public class GMapElementMarker extends GMapElement {

    /**
     * Apply changes - see GMapElement for more information.
     */

    @Override
    public boolean applyChanges() {
        // The setters only store values; a provider subclass pushes them to its marker and then
        // calls this to record them as applied. The documented ranges, alpha in 0..1 and anchor
        // in [0, 1] on each axis, are not checked here.
        _lastLatitude = _latitude;
        _lastLongitude = _longitude;
        _lastRotation = _rotation;
        _lastFlat = _flat;
        _lastTitle = _title;
        _lastSnippet = _snippet;
        _lastImageResourceId = _imageResourceId;
        _lastAlpha = _alpha;
        _lastAnchorX = _anchorX;
        _lastAnchorY = _anchorY;
        _lastDraggable = _draggable;
        return super.applyChanges();
    }

    public double _latitude = Double.NaN;
    public double _longitude = Double.NaN;
    public float _rotation;
    public boolean _flat;
    public String _title;
    public String _snippet;
    public int _imageResourceId;
    public float _alpha = 1.0f;
    public float _anchorX = 0.5f;
    public float _anchorY = 1.0f;
    public boolean _draggable;
    public double _lastLatitude = Double.NaN;
    public double _lastLongitude = Double.NaN;
    public float _lastRotation;
    public boolean _lastFlat;
    public String _lastTitle;
    public String _lastSnippet;
    public int _lastImageResourceId;
    public float _lastAlpha = 1.0f;
    public float _lastAnchorX = 0.5f;
    public float _lastAnchorY = 1.0f;
    public boolean _lastDraggable;

    /**
     * Set new coordinates to marker.
     *
     * @param lat Latitude.
     * @param lng Longitude.
     */

    public void setPosition(double lat, double lng) { _latitude = lat; _longitude = lng; }

    /**
     * Set marker rotation angle.
     *
     * @param rotation Rotation.
     */

    public void setRotation(float rotation) { _rotation = rotation; }

    /**
     * Configure marker "flat" attribute.
     *
     * @param flat Flag indicating the marker should be flat.
     */

    public void setFlat(boolean flat) { _flat = flat; }

    /**
     * Configure marker title.
     *
     * @param title Title.
     */

    public void setTitle(String title) { _title = title; }

    /**
     * Configure marker snippet.
     *
     * @param snippet Snippet.
     */

    public void setSnippet(String snippet) { _snippet = snippet; }

    /**
     * Configure icon image for the marker.
     *
     * @param resId Resource ID.
     */

    public void setImageResource(int resId) { _imageResourceId = resId; }

    /**
     * The opacity of the marker.
     *
     * @param alpha The opacity of the marker, between 0 and 1 inclusive
     * (0 means fully transparent and 1 means opaque).
     */

    public void setAlpha(float alpha) { _alpha = alpha; }

    /**
     * Sets the anchor point for the marker. The anchor specifies the point in the icon image
     * that is anchored to the marker's position on the Earth's surface.
     * <p>
     * The anchor point is specified in the continuous space [0.0, 1.0] x [0.0, 1.0], where
     * (0, 0) is the top-left corner of the image, and (1, 1) is the bottom-right corner.
     *
     * @param u u-offset in the range [0.0, 1.0].
     * @param v v-offset in the range [0.0, 1.0].
     */

    public void setAnchor(float u, float v) { _anchorX = u; _anchorY = v; }

    /**
     * Configure marker "draggable" attribute (controls ability to drag marker by the user).
     *
     * @param draggable Flag indicating marker drag state.
     */

    public void setDraggable(boolean draggable) { _draggable = draggable; }
}
