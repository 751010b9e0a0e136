package com.briroto.android.map;

/**
 * Shows every user the user manager knows.
 */
public interface GMapLayerWorld extends GMapLayer
{
    void setMapLayerWorldListener(GMapLayerWorldListener listener);
}
