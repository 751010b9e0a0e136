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
        // Every setter in this class discards its value. Until a provider overrides them and this
        // method, changes are dropped and success is still reported.
        return super.applyChanges();
    }

    /**
     * Set new coordinates of circle center.
     *
     * @param lat Latitude.
     * @param lng Longitude.
     */

    public void setPosition(double lat, double lng) {}

    /**
     * Set circle radius in meters.
     *
     * @param meters Radius in meters.
     */

    public void setRadius(double meters) {}

    /**
     * Set circle fill color.
     *
     * @param color Color.
     */

    public void setFillColor(int color) {}

    /**
     * Set circle stroke color.
     *
     * @param color Color.
     */

    public void setStrokeColor(int color) {}

    /**
     * Set circle stroke width in screen pixels.
     *
     * @param width Width.
     */
    public void setStrokeWidth(float width) {}
}
