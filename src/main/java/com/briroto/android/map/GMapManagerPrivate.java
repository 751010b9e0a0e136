package com.briroto.android.map;

import com.briroto.android.api.GBriroto;

/**
 * The manager as its host view drives it.
 */
public interface GMapManagerPrivate extends GMapManager
{
    void start(GBriroto briroto, GMapProvider provider);
    void stop();
    void setMapManagerViewListener(GMapManagerViewListener listener);
    void mapSizeChanged();
}
