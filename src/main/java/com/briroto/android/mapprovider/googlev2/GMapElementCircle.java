/*
 * Wraps one Google Maps circle for the provider-neutral circle element: the base class holds the
 * wanted properties and their last-applied copies, applyChanges turns them into a library Circle,
 * and destroy removes it. The map is fetched from the owning control on each apply, so nothing is
 * drawn until that control has a map.
 */
package com.briroto.android.mapprovider.googlev2;

import com.briroto.android.mapfragment.GMapLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public class GMapElementCircle extends com.briroto.android.mapprovider.GMapElementCircle {

    GMapElementCircle(GMapControl mapControl) {
        this.mapControl = mapControl;
    }
    
    @Override
    public boolean applyChanges() {
        // The first successful call creates the circle with every property; later calls push only
        // the properties that differ from their applied copy. False, with any existing circle left
        // untouched, when the map is missing or the center is invalid.
        boolean result = false;
        GoogleMap map = mapControl.getMap();
        if ((map != null) && GMapLatLng.isValid(_latitude, _longitude, true)) {
            // Update or create circle.
            if (circle == null) {
                // Create circle.
                CircleOptions options = new CircleOptions();
                options.visible(_visible);
                options.zIndex(_zIndex);
                options.center(new LatLng(_latitude, _longitude));
                options.radius(_radius);
                options.fillColor(_fillColor);
                options.strokeColor(_strokeColor);
                options.strokeWidth(_strokeWidth);
                circle = map.addCircle(options);
            } else {
                // Update circle.
                if (_appliedVisible != _visible) {
                    circle.setVisible(_visible);
                }
                if (_appliedZIndex != _zIndex) {
                    circle.setZIndex(_zIndex);
                }
                if ((_appliedLatitude != _latitude) || (_appliedLongitude != _longitude)) {
                    circle.setCenter(new LatLng(_latitude, _longitude));
                }
                if (_appliedRadius != _radius) {
                    circle.setRadius(_radius);
                }
                if (_appliedFillColor != _fillColor) {
                    circle.setFillColor(_fillColor);
                }
                if (_appliedStrokeColor != _strokeColor) {
                    circle.setStrokeColor(_strokeColor);
                }
                if (_appliedStrokeWidth != _strokeWidth) {
                    circle.setStrokeWidth(_strokeWidth);
                }
            }

            // Record final state regardless of whether we changed anything or not.
            result = super.applyChanges();
        }
        return result;
    }
    
    @Override
    protected void destroy() {
        // Clears the reference after removal so a later applyChanges creates a fresh circle, and a
        // second call does nothing.
        if (circle != null) {
            circle.remove();
            circle = null;
        }
    }
 
    protected GMapControl  mapControl;
    /**
     * Null until the first successful applyChanges, and again after destroy.
     */
    protected Circle       circle;
}
