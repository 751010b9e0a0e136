package com.briroto.android.core;

public interface GProximityListener extends GCommon
{
    void regionEntered(GRegion region);
    void regionLeft(GRegion region);
}
