package com.briroto.android.mapprovider;

/**
 * Provider interface which exposes capabilities for ground overlay elements.
 */

public class GMapElementGroundOverlay extends GMapElement {

    // Overlay width type.
    public enum WidthType {
        /**
         * This tells setWidth whether its value is a distance on the ground in meters or a size in
         * device pixels.
         */
        Meters,
        DevicePixels
    }

    /**
     * Apply changes - see GMapElement for more information.
     */

    @Override
    public boolean applyChanges() {
        // The setters only store values; a provider subclass pushes them to its overlay and then
        // calls this to record them as applied.
        _lastLatitude = _latitude;
        _lastLongitude = _longitude;
        _lastBearing = _bearing;
        _lastWidth = _width;
        _lastWidthType = _widthType;
        _lastImageResourceId = _imageResourceId;
        _lastAnchorU = _anchorU;
        _lastAnchorV = _anchorV;
        return super.applyChanges();
    }

    public double _latitude = Double.NaN;
    public double _longitude = Double.NaN;
    public float _bearing;
    public float _width;
    public WidthType _widthType = WidthType.Meters;
    public int _imageResourceId;
    public float _anchorU = 0.5f;
    public float _anchorV = 0.5f;
    public double _lastLatitude = Double.NaN;
    public double _lastLongitude = Double.NaN;
    public float _lastBearing;
    public float _lastWidth;
    public WidthType _lastWidthType;
    public int _lastImageResourceId;
    public float _lastAnchorU = 0.5f;
    public float _lastAnchorV = 0.5f;

    /**
     * Set new coordinates of overlay anchor (geo-position).
     *
     * @param lat Latitude.
     * @param lng Longitude.
     */

    public void setPosition(double lat, double lng) { _latitude = lat; _longitude = lng; }

    /**
     * Set new overlay bearing (rotation) in degrees.
     *
     * @param bearing New bearing (in degrees).
     */

    public void setBearing(float bearing) { _bearing = bearing; }

    /**
     * Set new overlay width.
     * @param width New overlay width.
     * @param type Type of passed width ({@link WidthType}).
     */

    public void setWidth(float width, WidthType type) { _width = width; _widthType = type; }

    /**
     * Set image resource for this overlay. Resource ID.
     *
     * @param resId Resource ID.
     */

    public void setImageResource(int resId) { _imageResourceId = resId; }

    /**
     * Set the center of the overlay image.
     *
     * @param x The offset as a fraction (0..1) of the image width from the centered position.
     * @param y The offset as a fraction (0..1) of the image height from the centered position.
     */

    public void setImageCenter(float x, float y) { _anchorU = x; _anchorV = y; }

}
