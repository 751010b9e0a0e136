package com.briroto.android.controls.map.google;

import android.content.Context;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.map.GMapAnnotation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Briroto annotation backed by one Google Maps marker (the anchor marker that
 * BrirotoMapViewGoogle.createAnnotation adds hidden). The subclasses (image, user, destination)
 * apply the property ids they know and add their own markers; this base keeps position and
 * validity and mirrors the position onto the marker.
 */
public class MapAnnotation implements GMapAnnotation
{
    public Context context;
    public GLatLng position;
    public int annotationType;
    public boolean valid = true;
    public Marker marker;

    public MapAnnotation()
    {
        this(0);
    }

    public MapAnnotation(int annotationType)
    {
        this.annotationType = annotationType;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setMarker(Marker marker)
    {
        this.marker = marker;
    }

    public Marker getMarker()
    {
        return marker;
    }

    public boolean isMarkerOwner(Marker marker)
    {
        // The tapped marker is the receiver, so a missing own marker compares false.
        return marker.equals(this.marker);
    }

    /**
     * Takes this annotation's markers off the map.
     */
    public void remove()
    {
        if (marker != null) {
            marker.remove();
        }
    }

    @Override
    public int getAnnotationType()
    {
        return annotationType;
    }

    @Override
    public GLatLng getPosition()
    {
        return position;
    }

    @Override
    public void setPosition(GLatLng position)
    {
        // The position is kept even when there is no marker to move.
        this.position = position;
        if (marker != null) {
            marker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
        }
    }

    @Override
    public boolean isValid()
    {
        return valid;
    }

    @Override
    public void setValid(boolean valid)
    {
        // Acts only on a real change. An invalid annotation's marker is hidden and is ignored when
        // tapped.
        if (valid != this.valid) {
            this.valid = valid;
            if (marker != null) {
                marker.setVisible(valid);
            }
        }
    }

    @Override
    public void setProperty(int key, boolean value)
    {
    }

    @Override
    public void setProperty(int key, String value)
    {
    }

    @Override
    public void setProperty(int key, long value)
    {
    }

    @Override
    public void setProperty(int key, double value)
    {
    }

    @Override
    public void setProperty(int key, float value)
    {
    }

    @Override
    public void setProperty(int key, GCommon value)
    {
    }
}
