package com.briroto.android.map;

import com.briroto.android.core.GCommon;

public interface GMapLayerCustomListener extends GCommon
{
    void layerAnnotationWasSelected(GMapLayerCustom layer, GMapAnnotation annotation);
}
