package com.briroto.android.map;

import com.briroto.android.core.GLatLng;

/**
 * An axis-aligned box given by a bottom-left and a top-right corner. Corners are stored as given,
 * with no check that bottom is below top or left is west of right.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MapRegion
    implements GMapRegion
{
    //========================================================================
    // Public Methods
    //========================================================================

    public GLatLng getBottomLeft()
    {
        return bottomLeft;
    }

    public GLatLng getTopRight()
    {
        return topRight;
    }

    // Edges count as inside. For example, box (0,0)-(10,10) contains (10,5) but not (10.1,5). With
    // reversed corners, no point is contained.
    public boolean containsLatLng(GLatLng coordinate)
    {
        //	Edges count as contained.
        boolean result = false;
        double latitude = coordinate.getLatitude();
        double lower = bottomLeft.getLatitude();
        if (latitude >= lower)
        {
            //	Check against upper edge.
            double upper = topRight.getLatitude();
            if (latitude <= upper)
            {
                //	Get ready to check horizontal axis.
                result = true;
            }
        }
        if (result)
        {
            //	Check against left edge.
            result = false;
            double longitude = coordinate.getLongitude();
            lower = bottomLeft.getLongitude();
            if (longitude >= lower)
            {
                //	Check against right edge.
                double right = topRight.getLongitude();
                if (longitude <= right)
                {
                    result = true;
                }
            }
        }

        //	Indicate whether or not the specified location is contained
        //	within the defined box region.
        return result;
    }

    public boolean intersectsRegion(GMapRegion region)
    {
        //  Assumes the width and height of each region are not negative.
        boolean doesNotIntersect = true;
        double west = bottomLeft.getLongitude();
        double east = topRight.getLongitude();
        double south = bottomLeft.getLatitude();
        double north = topRight.getLatitude();

        double otherWest = region.getBottomLeft().getLongitude();
        double otherEast = region.getTopRight().getLongitude();
        double otherSouth = region.getBottomLeft().getLatitude();
        double otherNorth = region.getTopRight().getLatitude();

        // The comparisons are strict, so regions that only share an edge do not intersect. For
        // example, (0,0)-(10,10) and (10,0)-(20,10) give false.
        if (west < otherEast)
        {
            if (east > otherWest)
            {
                if (south < otherNorth)
                {
                    if (north > otherSouth)
                    {
                        //  Problem cases avoided, so intersection!
                        doesNotIntersect = false;
                    }
                }
            }
        }

        //  Report status.
        return !doesNotIntersect;
    }

    // Each axis shorter than degrees is widened about its midpoint to exactly degrees; longer axes
    // are left alone. For example, latitude 10 to 10.2 with degrees 1 becomes 9.6 to 10.6. The
    // result is not clamped to the valid latitude and longitude ranges.
    public void capToMinimumSpan(double degrees)
    {
        double half = degrees/2;
        //  Start with initial corner points.
        double newSouth = bottomLeft.getLatitude();
        double newWest = bottomLeft.getLongitude();
        double newNorth = topRight.getLatitude();
        double newEast = topRight.getLongitude();

        //  Latitude.
        double latDelta = newNorth - newSouth;
        if (latDelta < 0.0)
        {
            //  Must be positive, so negate it.
            latDelta *= -1.0;
        }
        //  Check latitude range adjustment.
        if (latDelta < degrees)
        {
            //  Have to get needed degrees.
            double latMiddle = newSouth + (latDelta/2.0);
            newNorth = latMiddle+half;
            newSouth = latMiddle-half;
        }

        //  Longitude.
        //  Check longitude range adjustment.
        double longDelta = newEast - newWest;
        if (longDelta < 0.0)
        {
            //  Must be positive, so negate it.
            longDelta *= -1.0;
        }
        if (longDelta < degrees)
        {
            //  Have to get needed degrees.
            double longMiddle = newWest + (longDelta/2.0);
            newEast = longMiddle+half;
            newWest = longMiddle-half;
        }

        //  Replace existing values with newly calculated ones.
        bottomLeft = new MapLatLng(newSouth, newWest);
        topRight = new MapLatLng(newNorth, newEast);
    }

    public void setCorners(final GLatLng bl, final GLatLng tr)
    {
        //  Initialize values.
        bottomLeft = bl;
        topRight = tr;
    }

    //========================================================================
    // Constructor
    //========================================================================

    public MapRegion(double bottomLatitude, double leftLongitude, double topLatitude, double rightLongitude)
    {
        //  Initialize values.
        bottomLeft = new MapLatLng(bottomLatitude, leftLongitude);
        topRight = new MapLatLng(topLatitude, rightLongitude);
    }

    //========================================================================
    // Members
    //========================================================================

    //  Corner locations.
    public GLatLng   bottomLeft;
    public GLatLng   topRight;
}
