package com.briroto.android.map;

import com.briroto.android.core.GCommon;

/**
 * Something a layer can lock the camera on: the item itself (a user or ticket, also the key it
 * is locked under) and the region it covers now.
 */
public interface GLockableItem extends GCommon
{
    GCommon getItem();
    GMapRegion getMapRegion();
}
