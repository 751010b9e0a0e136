/*
 * Holds a run of locations and a segment type as built by PathSegmentListBuilder; its time is that
 * of the last location, which the builder's culling compares across segments.
 */
package com.briroto.android.map;

import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;

public class PathSegment
    implements GPathSegment
{
    //============================================================================================
    // Interface Methods
    //============================================================================================

    public GVector<GLocation> getLocations()
    {
        return locations;
    }

    public int getSegmentType()
    {
        return segmentType;
    }

    public long getTime()
    {
        // Assumes at least one location; segments from the builder each start with one, so the
        // index is never negative for them.
        int lastLocationIndex = locations.length() - 1;
        GLocation lastLocation = locations.at(lastLocationIndex);
        return lastLocation.getTime();
    }

    //============================================================================================
    // Members
    //============================================================================================

    public final GVector<GLocation> locations;
    /**
     * Segments from PathSegmentListBuilder carry 1 for a time gap, or accuracy level 2 or 3.
     */
    public final int                segmentType;

    //============================================================================================
    // Constructors
    //============================================================================================

    public PathSegment(GVector<GLocation> locations, int segmentType)
    {
        this.locations = locations;
        this.segmentType = segmentType;
    }
}
