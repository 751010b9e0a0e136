/*
 * Keeps a Google Maps ground overlay in step with the provider-neutral fields of the base element.
 * On its first successful call, applyChanges creates the overlay from every field. Later calls
 * push only the properties whose current value differs from the last-applied copy, then return
 * what the base class reports. Widths given in device pixels are converted to meters from a
 * latitude-dependent factor and the control's current map scale. A changed anchor makes the
 * overlay be removed and created again, and destroy removes it from the map.
 */
package com.briroto.android.mapprovider.googlev2;

import com.briroto.android.mapfragment.GMapLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

public class GMapElementGroundOverlay extends com.briroto.android.mapprovider.GMapElementGroundOverlay
{
    protected GMapControl mapControl;
    protected GroundOverlay overlay;

    /**
     * Width in meters from the most recent computeOverlayWidth call; this is what gets passed to
     * the map.
     */
    protected float width;
    /**
     * Width last pushed to the overlay; compared with width so setDimensions runs only when the
     * size really changed.
     */
    protected float lastWidth;
    /**
     * Cached latitude-dependent factor for pixel widths, reused until the latitude or width type
     * changes.
     */
    protected double scaleAtLatitude;

    GMapElementGroundOverlay(GMapControl mapControl)
    {
        this.mapControl = mapControl;
    }

    @Override
    public boolean applyChanges()
    {
        boolean didAnything = false;

        GoogleMap map = mapControl.getMap();
        // If the map is not ready, the image id is not positive, or the position is invalid,
        // nothing is touched and false is returned, and the base class is not called either.
        if ((null != map) && (_imageResourceId > 0) && GMapLatLng.isValid(_latitude, _longitude, true))
        {
            // 1. Remove this overlay so it gets re-created with the new anchor.
            if ((_lastAnchorU != _anchorU) || (_lastAnchorV != _anchorV))
            {
                if (overlay != null)
                {
                    overlay.remove();
                    overlay = null;
                }
            }

            // 2. Compute the size of the overlay.
            if (mapControl._mapView == null || mapControl._mapView.getWidth() > 0) {
                width = computeOverlayWidth();

                // 3. Create the overlay as necessary.
                if (null == overlay) {
                    GroundOverlayOptions options = new GroundOverlayOptions();
                    options.visible(_visible);
                    options.zIndex(_zIndex);
                    options.image(BitmapDescriptorFactory.fromResource(_imageResourceId));
                    options.anchor(_anchorU, _anchorV);
                    // Passing only a width makes the map derive the height from the image's aspect
                    // ratio.
                    options.position(new LatLng(_latitude, _longitude), width);
                    options.bearing(_bearing);
                    overlay = map.addGroundOverlay(options);
                } else {
                    // 4. Apply the appropriate changes to it.
                    if (_lastVisible != _visible) {
                        overlay.setVisible(_visible);
                    }
                    if (_lastImageResourceId != _imageResourceId) {
                        overlay.setImage(BitmapDescriptorFactory.fromResource(_imageResourceId));
                    }
                    if ((_lastLatitude != _latitude) || (_lastLongitude != _longitude)) {
                        overlay.setPosition(new LatLng(_latitude, _longitude));
                    }

                    if (lastWidth != width) {
                        overlay.setDimensions(width);
                    }

                    if (_lastBearing != _bearing) {
                        overlay.setBearing(_bearing);
                    }
                    // The z-index is checked against the live overlay value instead of a
                    // remembered copy.
                    if (overlay.getZIndex() != _zIndex) {
                        overlay.setZIndex(_zIndex);
                    }
                }

                // Recorded only after the overlay was created or updated, so the next call
                // compares against what the map actually has.
                lastWidth = width;

                // 5. Report changes to base class.
                didAnything = super.applyChanges();
            }
        }

        return didAnything;
    }

    @Override
    protected void destroy()
    {
        // Remove overlay.
        if (null != overlay)
        {
            overlay.remove();
            overlay = null;
        }
    }

    /**
     * Meters are returned unchanged; otherwise _width * scaleAtLatitude / mapControl.getScale(),
     * e.g. latitude 60 gives cos 0.5 and factor 78182.15, so _width 100 at scale 1000 yields about
     * 7818.2.
     */
    protected float computeOverlayWidth()
    {
        float width = 0f;

        if (WidthType.Meters == _widthType) {
            width = _width;
        } else {
            // We have to manually compute the overlay size based on the current latitude
            // and scale of the map.
            // The scale is only recomputed when needed.
            if ((_lastLatitude != _latitude) || (WidthType.DevicePixels != _lastWidthType)) {
                scaleAtLatitude = EARTH_RADIUS_IN_DP * Math.cos(Math.toRadians(_latitude));
            }

            // Compute final size.
            width = (float)(_width * scaleAtLatitude / mapControl.getScale());
        }

        return width;
    }

    /**
     * Re-runs applyChanges with the current fields and discards whether anything changed.
     */
    void refresh() {
        applyChanges();
    }

    /**
     * Multiplied by cos(latitude) in computeOverlayWidth to turn a device-pixel width into meters
     * before dividing by the map scale.
     */
    public static final double EARTH_RADIUS_IN_DP = 156364.30497670997;
    public static final double EARTH_RADIUS_IN_METERS = 6378100;
    public static final double DP_PER_METERS = 40.79;
}
