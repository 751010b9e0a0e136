/*
 * Cuts an incoming stream of locations into path segments, breaking a segment when consecutive
 * points are more than 7000 ms apart, when their accuracy level differs, or when a segment has run
 * past 60000 ms from its first point. Every segment is kept in segments and also returned from the
 * call that made it, and lastLocation carries the final point into the next call so segments join
 * up across calls. cullSegments drops the oldest segments by end time, and removeAllLocations
 * starts over.
 */
package com.briroto.android.map;

import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.GVector;

import java.util.Enumeration;

public class PathSegmentListBuilder
        implements GPathSegmentListBuilder
{
    //============================================================================================
    // Interface Methods
    //============================================================================================

    public GList<GPathSegment> appendLocations(GList<GLocation> locations)
    {
        // always return the new segments, and store them internally
        GLinkedList<GPathSegment> newSegments = new GLinkedList<GPathSegment>();

        if (locations == null)
        {
            return newSegments;
        }

        if (locations.length() == 0)
        {
            return newSegments;
        }

        // A lone first location only seeds lastLocation; with a prior lastLocation, one location
        // still yields a two-point segment.
        if ((locations.length() == 1) && (lastLocation == null))
        {
            lastLocation = locations.getFirst();
            return newSegments;
        }

        GLocation previousLocation = lastLocation;
        GLocation location = null;
        int segmentType;
        if (previousLocation != null)
        {
            segmentType = getAccuracyLevel(previousLocation.getHAccuracy());
        }
        else
        {
            segmentType = 0;
        }

        Enumeration<GLocation> enumeration = locations.elements();
        while (enumeration.hasMoreElements())
        {
            // loop for each new segment start
            GVector<GLocation> segmentLocations = new GVector<GLocation>();

            if (previousLocation == null)
            {
                // initial location
                location = enumeration.nextElement();
                segmentLocations.addElement(location);
                segmentType = getAccuracyLevel(location.getHAccuracy());
                previousLocation = location;
            }
            else
            {
                // continuing location
                segmentLocations.addElement(previousLocation);
            }

            long accuracyWindowWidth = 60000;
            // The 60000 ms window is measured from the segment's first point, not from the last
            // accuracy change.
            long accuracyLastSwitch = previousLocation.getTime();

            // now add locations for the current segment
            boolean modeBreak = false;
            while (enumeration.hasMoreElements() && !modeBreak)
            {
                location = enumeration.nextElement();
                segmentLocations.addElement(location);
                // Example at accuracy 50: points at 0, 2000 and 12000 ms give one segment [0,
                // 2000, 12000] of type 1, since the last gap is 10000 > 7000; the breaking point
                // closes this segment and opens the next.
                if (location.getTime() - previousLocation.getTime() > 7000L)
                {
                    // mark as too long a lag time between sequential points
                    segmentType = 1;
                    modeBreak = true;
                }
                else if (getAccuracyLevel(location.getHAccuracy()) != getAccuracyLevel(previousLocation.getHAccuracy()))
                {
                    // The segment takes the level of the points before the change, so accuracy 50
                    // followed by 150 labels it 2.
                    segmentType = getAccuracyLevel(previousLocation.getHAccuracy());
                    modeBreak = true;
                }
                else if (location.getTime() - accuracyLastSwitch > accuracyWindowWidth)
                {
                    segmentType = getAccuracyLevel(previousLocation.getHAccuracy());
                    modeBreak = true;
                }
                previousLocation = location;
            }

            // A segment that ends because input runs out keeps the segmentType last set, either at
            // the start or by an earlier break.
            GPathSegment segment = new PathSegment(segmentLocations, segmentType);
            segments.addLast(segment);
            newSegments.addLast(segment);
        }

        // location is the last element consumed, so the next call's first segment starts from it.
        lastLocation = location;

        return newSegments;
    }

    public GList<GPathSegment> cullSegments(long ageMs)
    {
        GLinkedList<GPathSegment> culledSegments = new GLinkedList<GPathSegment>();

        if (segments.length() > 0)
        {
            // Ages are measured against the newest segment's end time, not the clock: with newest
            // at 100000 and ageMs 30000, a segment ending at 60000 is culled and one ending at
            // 75000 stops the loop, since only the oldest run is removed.
            long mostRecentSegmentTime = segments.getLast().getTime();
            GPathSegment testSegment = segments.getFirst();

            while (!segments.isEmpty() && (mostRecentSegmentTime - testSegment.getTime() > ageMs))
            {
                culledSegments.addLast(testSegment);
                segments.removeFirst();

                if (!segments.isEmpty())
                {
                    testSegment = segments.getFirst();
                }
            }
        }

        return culledSegments;
    }

    public GList<GPathSegment> getSegments()
    {
        // Returns the live internal list, so callers see later appends and culls.
        return segments;
    }

    public void removeAllLocations()
    {
        segments.clear();
        lastLocation = null;
    }

    //============================================================================================
    // Members
    //============================================================================================

    // Buckets a horizontal accuracy: above 100 is 3, anything else (including NaN) is 2.
    public static int getAccuracyLevel(float accuracy)
    {
        if (!Float.isNaN(accuracy))
        {
            // Exactly 100.0 still gives level 2.
            if (accuracy > 100.0f)
            {
                return 3;
            }
            return 2;
        }
        return 2;
    }

    public final GLinkedList<GPathSegment> segments = new GLinkedList<GPathSegment>();
    public GLocation lastLocation = null;
}
