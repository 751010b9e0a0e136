/*
 * Wraps one map marker for the provider. Position, visibility, transparency and info-bubble state
 * set through the interface are applied to the marker. The provider uses addToMap, removeFromMap
 * and isMarkerOwner to place the marker and to match selections back to this annotation.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.map.GMapAnnotation;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

/**
 * Briroto annotation backed by a single HERE MapMarker. The stored position is mirrored onto the
 * marker when there is one.
 */
public class MapAnnotation implements GMapAnnotation {
    public Context context;
    public GLatLng position;
    public int annotationType;
    /**
     * Starts true; setValid changes marker visibility only when the value actually changes.
     */
    public boolean valid = true;
    /**
     * Records the last requested bubble state, while the marker itself is told directly.
     */
    public boolean infoBubbleShown = false;
    public MapMarker marker;

    /**
     * Unlike the typed constructor, creates no marker; setPosition and the float setter check for
     * that.
     */
    public MapAnnotation() {
        annotationType = 0;
    }

    public MapAnnotation(int annotationType) {
        this.annotationType = annotationType;
        // A z-index of 2 draws the marker above map objects that have lower indexes.
        this.marker = new MapMarker();
        this.marker.setZIndex(2);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getAnnotationType() {
        return this.annotationType;
    }

    public void setAnnotationType(int type) {
        this.annotationType = type;
    }

    @Override
    public void setProperty(int key, boolean value) {
        // 3: visibility, 11: info bubble
        if (3 == key) {
            marker.setVisible(value);
        } else if (11 == key) {
            infoBubbleShown = value;
            if (value) {
                marker.showInfoBubble();
            } else {
                marker.hideInfoBubble();
            }
        }
    }

    @Override
    public void setProperty(int key, String value) {

    }

    @Override
    public void setProperty(int key, long value) {

    }

    @Override
    public void setProperty(int key, double value) {

    }

    @Override
    public void setProperty(int key, float value) {
        // Key 9 sets the marker's transparency and is ignored when there is no marker.
        if (9 == key && null != marker) {
            marker.setTransparency(value);
        }
    }

    @Override
    public void setProperty(int key, GCommon value) {

    }

    public MapMarker getMarker() {
        return this.marker;
    }

    @Override
    public GLatLng getPosition() {
        return this.position;
    }

    @Override
    public void setPosition(GLatLng location) {
        // The position is kept even with no marker, so getPosition still returns it.
        this.position = location;
        if (null != marker) {
            marker.setCoordinate(new GeoCoordinate(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setValid(boolean value) {
        if (value != valid) {
            valid = value;
            marker.setVisible(value);
        }
    }

    public void addToMap(Map map) {
        map.addMapObject(marker);
    }

    public boolean isMarkerOwner(MapMarker marker) {
        // Compares the argument with this annotation's marker using equals, so the argument must
        // not be null.
        return marker.equals(this.marker);
    }

    public void removeFromMap(Map map) {
        map.removeMapObject(marker);
    }
}
