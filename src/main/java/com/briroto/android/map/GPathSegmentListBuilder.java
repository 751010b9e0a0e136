package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;

/**
 * Cuts a track into path segments by accuracy level.
 */
public interface GPathSegmentListBuilder extends GCommon
{
    GList<GPathSegment> appendLocations(GList<GLocation> locations);
    GList<GPathSegment> cullSegments(long ageMs);
    GList<GPathSegment> getSegments();
    void removeAllLocations();
}
