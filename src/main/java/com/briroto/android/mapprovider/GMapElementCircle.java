package com.briroto.android.mapprovider;

/**
 * Base class (similar to interface) that should be implemented by factories that provide circle
 * map elements/overlays.
 */

public class GMapElementCircle extends GMapElement {

    /**
     * Apply changes - see GMapElement for more information.
     */

    @Override
    public boolean applyChanges() {
        // The setters only store values; a provider subclass pushes them to its circle and then
        // calls this to record them as applied.
        _appliedVisible = _visible;
        _appliedZIndex = _zIndex;
        _appliedLatitude = _latitude;
        _appliedLongitude = _longitude;
        _appliedRadius = _radius;
        _appliedFillColor = _fillColor;
        _appliedStrokeColor = _strokeColor;
        _appliedStrokeWidth = _strokeWidth;
        return super.applyChanges();
    }

    public double _latitude = Double.NaN;
    public double _longitude = Double.NaN;
    public double _radius;
    public int _fillColor;
    public int _strokeColor;
    public float _strokeWidth;
    public boolean _appliedVisible = true;
    public int _appliedZIndex;
    public double _appliedLatitude = Double.NaN;
    public double _appliedLongitude = Double.NaN;
    public double _appliedRadius;
    public int _appliedFillColor;
    public int _appliedStrokeColor;
    public float _appliedStrokeWidth;

    /**
     * Set new coordinates of circle center.
     *
     * @param lat Latitude.
     * @param lng Longitude.
     */

    public void setPosition(double lat, double lng) { _latitude = lat; _longitude = lng; }

    /**
     * Set circle radius in meters.
     *
     * @param meters Radius in meters.
     */

    public void setRadius(double meters) { _radius = meters; }

    /**
     * Set circle fill color.
     *
     * @param color Color.
     */

    public void setFillColor(int color) { _fillColor = color; }

    /**
     * Set circle stroke color.
     *
     * @param color Color.
     */

    public void setStrokeColor(int color) { _strokeColor = color; }

    /**
     * Set circle stroke width in screen pixels.
     *
     * @param width Width.
     */
    public void setStrokeWidth(float width) { _strokeWidth = width; }
}
