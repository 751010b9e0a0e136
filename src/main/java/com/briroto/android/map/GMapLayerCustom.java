package com.briroto.android.map;

/**
 * Holds annotations and paths that a screen builds itself.
 */
public interface GMapLayerCustom extends GMapLayer
{
    void addAnnotation(GMapAnnotation annotation);
    void removeAnnotation(GMapAnnotation annotation);
    void addPath(GMapPath path);
    void removePath(GMapPath path);
    void setMapLayerCustomListener(GMapLayerCustomListener listener);
    GMapAnnotation createAnnotation(int style);
    GMapPath createPath(int style);
}
