package com.briroto.android.controls.map.glympsemap;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.GPathSegment;
import com.briroto.android.map.MapLatLng;

/**
 * Path of BrirotoMapViewUnavailable: keeps its fill colour (the type it was created with) and
 * its points' bounds, draws nothing.
 */
public class UnavailableMapPath implements GMapPath
{
    public int fillColor;
    public GLatLng minLatLng = new MapLatLng(0.0, 0.0);
    public GLatLng maxLatLng = new MapLatLng(0.0, 0.0);

    public int getPathType() { return fillColor; }
    public GLatLng getMinLatLng() { return minLatLng; }
    public GLatLng getMaxLatLng() { return maxLatLng; }
    public void setSegment(GPathSegment segment) { }
    public void setTrack(GTrack track) { }
    public void setProperty(int key, boolean value) { }
    public void setProperty(int key, String value) { }
    public void setProperty(int key, long value) { }
    public void setProperty(int key, double value) { }
    public void setProperty(int key, float value) { }
    public void setProperty(int key, GCommon value) { }
}
