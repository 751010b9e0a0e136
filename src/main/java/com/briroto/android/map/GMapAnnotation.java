package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * One marker a provider draws for a layer (type 0 plain, 1 image, 2 user, 3 destination).
 * Properties are set by numeric id; the provider's annotation applies the ids it knows.
 */
public interface GMapAnnotation extends GCommon
{
    int getAnnotationType();

    GLatLng getPosition();
    void setPosition(GLatLng position);

    boolean isValid();
    void setValid(boolean valid);

    void setProperty(int key, boolean value);
    void setProperty(int key, String value);
    void setProperty(int key, long value);
    void setProperty(int key, double value);
    void setProperty(int key, float value);
    void setProperty(int key, GCommon value);
}
