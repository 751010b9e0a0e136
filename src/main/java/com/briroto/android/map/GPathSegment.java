package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;

/**
 * A run of track locations of one segment type (accuracy level).
 */
public interface GPathSegment extends GCommon
{
    GVector<GLocation> getLocations();
    int getSegmentType();
    long getTime();
}
