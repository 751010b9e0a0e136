package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

public interface GTrackBuilder extends GCommon
{
    void addLocation(GLocation location);
    void setDistance(int meters);
    void calculateDistance();
    void setSource(int source);
    GTrack getTrack();
}
