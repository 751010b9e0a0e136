package com.briroto.android.map;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * A line a provider draws for a layer: a path segment or a whole track. Properties are set by
 * numeric id (3 visible, 8 colour, 15 width, 19 z-index).
 */
public interface GMapPath extends GCommon
{
    int getPathType();

    GLatLng getMinLatLng();
    GLatLng getMaxLatLng();

    void setSegment(GPathSegment segment);
    void setTrack(GTrack track);

    void setProperty(int key, boolean value);
    void setProperty(int key, String value);
    void setProperty(int key, long value);
    void setProperty(int key, double value);
    void setProperty(int key, float value);
    void setProperty(int key, GCommon value);
}
