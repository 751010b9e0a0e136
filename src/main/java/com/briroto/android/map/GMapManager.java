package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * The map as screens see it: layers, configuration, map type and style, traffic layer.
 */
public interface GMapManager extends GCommon
{
    void addMapLayer(GMapLayer layer);
    void removeMapLayer(GMapLayer layer);
    void setConfiguration(GPrimitive configuration);

    boolean isMapTypeSupported(int mapType);
    int getMapType();
    void setMapType(int mapType);
    void setMapStyle(int mapStyle);

    boolean isLayerTypeSupported(int layerType);
    boolean isLayerTypeEnabled(int layerType);
    void setLayerTypeEnabled(int layerType, boolean enabled);

    boolean isFeatureSupported(int feature);
    boolean isFeatureEnabled(int feature);
    void setFeatureEnabled(int feature, boolean enabled);

    GMapAnnotation createAnnotation(int type);
    GMapPath createPath(int type);
    void setMapRegion(GMapRegion region);
    void zoomIn();
    void zoomOut();
}
