package com.briroto.android.core;

public interface GLocationListener extends GCommon
{
    void locationChanged(GLocation location);
    void stateChanged(int state);
}
