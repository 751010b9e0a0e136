package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;

/**
 * A map renderer: creates and shows annotations and paths and moves the camera. Map types 1..4
 * (normal, satellite, hybrid, terrain), layer type 1 (traffic), features 1 (zoom controls) and
 * 2 (interaction).
 */
public interface GMapProvider extends GCommon
{
    void setMapProviderListener(GMapProviderListener listener);

    boolean isMapTypeSupported(int mapType);
    int getMapType();
    void setMapType(int mapType);

    boolean isLayerTypeSupported(int layerType);
    boolean isLayerTypeEnabled(int layerType);
    void setLayerTypeEnabled(int layerType, boolean enabled);

    boolean isFeatureSupported(int feature);
    boolean isFeatureEnabled(int feature);
    void setFeatureEnabled(int feature, boolean enabled);

    void setMapStyle(int mapStyle);
    void setPadding(GPrimitive padding);
    int getPreferredLogoPosition();

    GMapAnnotation createAnnotation(int type);
    void addAnnotation(GMapAnnotation annotation);
    void removeAnnotation(GMapAnnotation annotation);

    GMapPath createPath(int type);
    void addPath(GMapPath path);
    void removePath(GMapPath path);

    GDrawable getStockDrawable(String name);
    GDrawable recolorDrawable(GDrawable drawable, String color);

    GMapRegion getVisibleMapRegion();
    void setCameraBounds(GMapRegion region);
    void setCameraCenter(GLatLng center);
    void setCameraCenter(GLatLng center, double extentLatitude, double extentLongitude);
    void zoomIn();
    void zoomOut();
}
