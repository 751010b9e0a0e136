package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * What a layer reports to its manager.
 */
public interface GMapLayerListener extends GCommon
{
    void activeRegionChanged();
    void showView(int type, GPrimitive parms);
}
