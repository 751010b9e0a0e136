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
        // The setters in this class are no-ops, so this reports success with nothing applied
        // unless a provider overrides it.
        return super.applyChanges();
    }

    /**
     * Set new coordinates of overlay anchor (geo-position).
     *
     * @param lat Latitude.
     * @param lng Longitude.
     */

    public void setPosition(double lat, double lng) {}

    /**
     * Set new overlay bearing (rotation) in degrees.
     *
     * @param bearing New bearing (in degrees).
     */

    public void setBearing(float bearing) {}

    /**
     * Set new overlay width.
     * @param width New overlay width.
     * @param type Type of passed width ({@link WidthType}).
     */

    public void setWidth(float width, WidthType type) {}

    /**
     * Set image resource for this overlay. Resource ID.
     *
     * @param resId Resource ID.
     */

    public void setImageResource(int resId) {}

    /**
     * Set the center of the overlay image.
     *
     * @param x The offset as a fraction (0..1) of the image width from the centered position.
     * @param y The offset as a fraction (0..1) of the image height from the centered position.
     */

    public void setImageCenter(float x, float y) {}

}
