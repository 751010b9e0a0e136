/*
 * Buffers marker properties set through setters and pushes them to a map marker in applyChanges.
 * The first successful apply creates the marker; later applies call only the setters whose value
 * differs from the last applied one. Each property has an applied twin that is updated only after
 * a successful apply, so changes made while an apply is skipped are kept for the next call. The
 * map is fetched from the owning control at apply time, so nothing is drawn until the control has
 * one.
 */
package com.briroto.android.briroto.map;

import com.briroto.android.hal.Helpers;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 *
 * Marker on a map.
 *
 */
public class WearMarker extends WearMapElement {

    /**
     * A value of 0, the default, means no icon; applyChanges does nothing until this is positive.
     */
    protected int imageResource;

    protected float alpha;
    protected float anchorX;
    protected float anchorY;
    protected double latitude;
    protected double longitude;
    protected String title;
    protected String snippet;
    protected boolean draggable;
    protected boolean flat;
    protected float rotation;

    protected int appliedImageResource;

    /**
     * Defaults are alpha 1 and anchor (0.5, 1), the horizontal centre of the bottom edge. The
     * constructor copies them into the pending fields, so a new marker starts with these values.
     */
    protected float appliedAlpha = 1.f;
    protected float appliedAnchorX = 0.5f;
    protected float appliedAnchorY = 1.f;
    protected double appliedLatitude;
    protected double appliedLongitude;
    protected String appliedTitle;
    protected String appliedSnippet;
    protected boolean appliedDraggable;
    protected boolean appliedFlat;
    protected float appliedRotation;

    protected WearMapControl mapControl;
    /**
     * Null until the first successful apply, then reused and updated in place.
     */
    protected Marker marker;

    public WearMarker(WearMapControl mapForseparator) {
        super();
        this.alpha = appliedAlpha;
        this.anchorX = appliedAnchorX;
        this.anchorY = appliedAnchorY;
        this.mapControl = mapForseparator;
    }

    public void setImageResource(int resource) {
        this.imageResource = resource;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }


    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Returns true only when the marker was created or updated. That needs a map, a positive image
     * resource and a position that passes isValid with zero allowed; otherwise nothing is touched
     * and pending values wait. Example: a marker given only setPosition(10, 20) returns false
     * until setImageResource is called.
     */
    @Override
    public boolean applyChanges() {
        boolean ok = false;

        GoogleMap map = mapControl.getGoogleMap();
        if (map != null && imageResource > 0 && isValid(this.latitude, this.longitude, true)) {
            // The first apply sends every property at once, including visible and z-index from the
            // base class. Later applies compare each value with its applied twin using exact
            // equality, so any float or double change, however small, is sent.
            if (marker == null) {
                // create marker with full set of options
                MarkerOptions options = new MarkerOptions();
                options.visible(this.visible);
                options.zIndex(zIndex);
                options.icon(BitmapDescriptorFactory.fromResource(imageResource));
                options.alpha(alpha);
                options.anchor(anchorX, anchorY);
                options.position(new LatLng(latitude, longitude));
                options.title(title);
                options.snippet(snippet);
                options.draggable(draggable);
                options.flat(flat);
                options.rotation(rotation);
                marker = map.addMarker(options);
            } else {
                // visible
                if (appliedVisible != this.visible) {
                    marker.setVisible(this.visible);
                }
                // z-index
                if (appliedZIndex != zIndex) {
                    marker.setZIndex(zIndex);
                }
                // icon
                if (appliedImageResource != imageResource) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(imageResource));
                }
                // alpha (no getter)
                if (appliedAlpha != alpha) {
                    marker.setAlpha(alpha);
                }
                // anchor (no getters)
                if (appliedAnchorX != anchorX || appliedAnchorY != anchorY) {
                    marker.setAnchor(anchorX, anchorY);
                }
                // position
                if (appliedLatitude != latitude || appliedLongitude != longitude) {
                    marker.setPosition(new LatLng(latitude, longitude));
                }
                // title
                if (!Helpers.safeStr(appliedTitle).equals(Helpers.safeStr(title))) {
                    marker.setTitle(title);
                }
                // snippet
                if (!Helpers.safeStr(appliedSnippet).equals(Helpers.safeStr(snippet))) {
                    marker.setSnippet(snippet);
                }
                // draggable
                if (appliedDraggable != draggable) {
                    marker.setDraggable(draggable);
                }
                // flat
                if (appliedFlat != flat) {
                    marker.setFlat(flat);
                }
                // rotation
                if (appliedRotation != rotation) {
                    marker.setRotation(rotation);
                }
            }

            // Applied values are recorded only on this success path; visible and z-index are
            // recorded by the base applyChanges.
            appliedImageResource = imageResource;
            appliedAlpha = alpha;
            appliedAnchorX = anchorX;
            appliedAnchorY = anchorY;
            appliedLatitude = latitude;
            appliedLongitude = longitude;
            appliedTitle = title;
            appliedSnippet = snippet;
            appliedDraggable = draggable;
            appliedFlat = flat;
            appliedRotation = rotation;

            // The base method always returns true, so a successful apply reports true.
            ok = super.applyChanges();
        }

        return ok;
    }

    /**
     * Accepts a latitude in [-90, 90] and a longitude in [-180, 180], rejecting NaN and infinities
     * by the range test. When zero is false it also rejects exactly (0, 0). Examples: isValid(0,
     * 0, false) is false, isValid(0, 5, false) is true, and isValid(91, 0, true) is false.
     */
    public static boolean isValid(double lat, double lng, boolean zero) {
        // zero value allowed or not null
        if (zero || 0.0 != lat || 0.0 != lng) {
            // no nan
            if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                // no out of range
                if (lat >= -90.0 && lat <= 90.0 && lng >= -180.0 && lng <= 180.0) {
                    return true;
                }
            }
        }
        return false;
    }
}
