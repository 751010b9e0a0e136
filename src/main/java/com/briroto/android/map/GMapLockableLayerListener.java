package com.briroto.android.map;

import com.briroto.android.core.GCommon;

/**
 * Told when the user's own map movement breaks a layer's lock on its items.
 */
public interface GMapLockableLayerListener extends GCommon
{
    void lockWasBroken(GMapLayer layer);
}
