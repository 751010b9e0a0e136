package com.briroto.android.controls.map.glympsemap;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.map.GMapAnnotation;

/**
 * Annotation of BrirotoMapViewUnavailable: keeps type, position and validity, draws nothing.
 */
public class UnavailableMapAnnotation implements GMapAnnotation
{
    public final int annotationType;
    public GLatLng position;
    public boolean valid = true;

    public UnavailableMapAnnotation(int annotationType)
    {
        this.annotationType = annotationType;
    }

    public int getAnnotationType() { return annotationType; }
    public GLatLng getPosition() { return position; }
    public void setPosition(GLatLng position) { this.position = position; }
    public boolean isValid() { return valid; }
    public void setValid(boolean valid) { this.valid = valid; }
    public void setProperty(int key, boolean value) { }
    public void setProperty(int key, String value) { }
    public void setProperty(int key, long value) { }
    public void setProperty(int key, double value) { }
    public void setProperty(int key, float value) { }
    public void setProperty(int key, GCommon value) { }
}
