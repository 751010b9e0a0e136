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
        // Every setter in this base class discards its value; a provider subclass must override
        // them for the marker to change. The documented ranges, alpha in 0..1 and anchor in [0, 1]
        // on each axis, are not checked here.
        return super.applyChanges();
    }

    /**
     * Set new coordinates to marker.
     *
     * @param lat Latitude.
     * @param lng Longitude.
     */

    public void setPosition(double lat, double lng) {}

    /**
     * Set marker rotation angle.
     *
     * @param rotation Rotation.
     */

    public void setRotation(float rotation) {}

    /**
     * Configure marker "flat" attribute.
     *
     * @param flat Flag indicating the marker should be flat.
     */

    public void setFlat(boolean flat) {}

    /**
     * Configure marker title.
     *
     * @param title Title.
     */

    public void setTitle(String title) {}

    /**
     * Configure marker snippet.
     *
     * @param snippet Snippet.
     */

    public void setSnippet(String snippet) {}

    /**
     * Configure icon image for the marker.
     *
     * @param resId Resource ID.
     */

    public void setImageResource(int resId) {}

    /**
     * The opacity of the marker.
     *
     * @param alpha The opacity of the marker, between 0 and 1 inclusive
     * (0 means fully transparent and 1 means opaque).
     */

    public void setAlpha(float alpha) {}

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

    public void setAnchor(float u, float v) {}

    /**
     * Configure marker "draggable" attribute (controls ability to drag marker by the user).
     *
     * @param draggable Flag indicating marker drag state.
     */

    public void setDraggable(boolean draggable) {}
}
