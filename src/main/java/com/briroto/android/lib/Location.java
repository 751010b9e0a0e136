/*
 * Holds one position fix and supplies spherical-earth geometry on it. Each optional field uses a
 * sentinel for "absent": NaN for the floating-point readings and -1 for provider and time, and the
 * has* methods test exactly those sentinels. Distances come from the spherical law of cosines on a
 * sphere of radius 6378137 m, and bearings come from the initial-course formula. distanceToSegment
 * and closestPointOnSegment combine these with alongTrackDistance and crossTrackDistance to place
 * a point before, beside or past a segment. The static helpers take degrees except the *Rad ones,
 * which take radians, and fields are public and written without checks.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class Location implements GLocationPrivate
{
    /**
     * Starts every field at its absent sentinel, so every has* method and hasLocation return false
     * until values are set.
     */
    public Location()
    {
        _latitude = Double.NaN;
        _longitude = Double.NaN;
        _provider = -1;
        _altitude = Float.NaN;
        _speed = Float.NaN;
        _bearing = Float.NaN;
        _haccuracy = Float.NaN;
        _vaccuracy = Float.NaN;
        _time = -1;
    }

    /**
     * Provider is not a parameter and stays -1, so hasProvider() is false for every instance built
     * here, including clones and the results of the segment methods.
     */
    public Location(long time, double latitude, double longitude, float speed,
                    float bearing, float altitude, float haccuracy, float vaccuracy)
    {
        _latitude = latitude;
        _longitude = longitude;
        _provider = -1;
        _altitude = altitude;
        _speed = speed;
        _bearing = bearing;
        _haccuracy = haccuracy;
        _vaccuracy = vaccuracy;
        _time = time;
    }

    @Override
    public double getLatitude()
    {
        return _latitude;
    }

    @Override
    public int getLatitudeE6()
    {
        // Scales to millionths of a degree and truncates toward zero: 37.7749 gives 37774900 and
        // -12.3456789 gives -12345678. A NaN latitude casts to 0.
        return (int)(_latitude * 1E6);
    }

    @Override
    public double getLongitude()
    {
        return _longitude;
    }

    @Override
    public int getLongitudeE6()
    {
        return (int)(_longitude * 1E6);
    }

    @Override
    public float getAltitude()
    {
        return _altitude;
    }

    @Override
    public boolean hasProvider()
    {
        return (-1 != _provider);
    }

    @Override
    public int getProvider()
    {
        return _provider;
    }

    @Override
    public boolean hasSpeed()
    {
        return !Float.isNaN(_speed);
    }

    @Override
    public float getSpeed()
    {
        return _speed;
    }

    @Override
    public boolean hasBearing()
    {
        return !Float.isNaN(_bearing);
    }

    @Override
    public float getBearing()
    {
        return _bearing;
    }

    @Override
    public boolean hasAltitude()
    {
        return !Float.isNaN(_altitude);
    }

    @Override
    public boolean hasHAccuracy()
    {
        return !Float.isNaN(_haccuracy);
    }

    @Override
    public float getHAccuracy()
    {
        return _haccuracy;
    }

    @Override
    public boolean hasVAccuracy()
    {
        return !Float.isNaN(_vaccuracy);
    }

    @Override
    public float getVAccuracy()
    {
        return _vaccuracy;
    }

    @Override
    public long getTime()
    {
        return _time;
    }

    @Override
    public boolean hasTime()
    {
        return (-1 != _time);
    }

    @Override
    public boolean hasLocation()
    {
        // Uses the double isValid, so NaN, out-of-range values and the exact pair (0, 0) all count
        // as no location.
        return isValid(_latitude, _longitude);
    }

    @Override
    public float distanceTo(GLatLng point)
    {
        // Great-circle distance in metres, narrowed to float.
        return (float)distance(_latitude, _longitude, point.getLatitude(), point.getLongitude());
    }

    @Override
    public float bearingTo(GLatLng point)
    {
        return (float)bearing(_latitude, _longitude, point.getLatitude(), point.getLongitude());
    }

    /**
     * Returns metres from this location to the nearest point of the great-circle segment. A
     * segment under 1 m long is treated as its start point, since its course would carry no
     * meaning.
     */
    @Override
    public float distanceToSegment(GLatLng startPoint, GLatLng endPoint)
    {
        // Calculate the distance between the start and end points
        double abs2start = distance(startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude());

        // If the segment is really short, the start point is just the answer
        if (abs2start < 1.0)
            return distanceTo(startPoint);

        // Depending on where the closest point lies...
        float track = (float)alongTrackDistance(_latitude, _longitude, startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude());
        // track is the signed along-track distance from the start. A negative value puts the foot
        // of the perpendicular behind the start, and a value above the segment length puts it past
        // the end; in both cases the nearer endpoint is the answer instead of the perpendicular
        // distance.
        if (track < 0)
        {
            // On the line but before the start point
            return distanceTo(startPoint);
        }
        else if (track > abs2start)
        {
            // On the line but after the end point
            return distanceTo(endPoint);
        }

        // Somewhere in the middle
        return (float)Math.abs(crossTrackDistance(_latitude, _longitude, startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude()));
    }

    /**
     * Uses the same classification as distanceToSegment but returns a new Location: the start or
     * end point when the foot lies outside the segment, otherwise the point track metres along the
     * segment, found by destinationPoint. Time, speed, altitude and accuracies are copied from
     * this location in every case.
     */
    @Override
    public GLocation closestPointOnSegment(GLatLng startPoint, GLatLng endPoint)
    {
        // Calculate a bunch of things
        double abs2start = distance(startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude());
        // Segment course in degrees within [0, 360), stored as the bearing of an endpoint result.
        // The destinationPoint result instead stores the raw atan2 course, which can be negative.
        double startHeading = bearing(startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude());

        // If the segment is really short, the start point is just the answer
        if (abs2start < 1.0)
            return new Location(_time, startPoint.getLatitude(), startPoint.getLongitude(), _speed, (float)startHeading, _altitude, _haccuracy, _vaccuracy);

        // Depending on where the closest point lies...
        float track = (float)alongTrackDistance(_latitude, _longitude, startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude());
        if (track < 0)
        {
            // On the line but before the start point
            return new Location(_time, startPoint.getLatitude(), startPoint.getLongitude(), _speed, (float)startHeading, _altitude, _haccuracy, _vaccuracy);
        }
        else if (track > abs2start)
        {
            // On the line but after the end point
            return new Location(_time, endPoint.getLatitude(), endPoint.getLongitude(), _speed, (float)startHeading, _altitude, _haccuracy, _vaccuracy);
        }

        // Somewhere in the middle
        return destinationPoint(startPoint, endPoint, track);
    }

    /*
        -- Location equality support methods. --
     */

    @Override
    public boolean equals(Object that)
    {
        // Any non-Location, including null, is unequal.
        Location other = (that instanceof Location) ? (Location)that : null;
        if (null != other)
        {
            // Coordinates are compared at microdegree precision, so two fixes that truncate to the
            // same millionth are equal. Altitude uses isEquals, so two NaN altitudes match, and
            // speed, bearing, accuracies and provider are ignored.
            return ((other.getTime() == getTime()) &&
                    (other.getLatitudeE6() == getLatitudeE6()) &&
                    (other.getLongitudeE6() == getLongitudeE6()) &&
                    isEquals(other.getAltitude(), getAltitude()));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Feeds exactly the four values that equals compares.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(getTime());
        builder.append(getLatitudeE6());
        builder.append(getLongitudeE6());
        builder.append(getAltitude());
        return builder.toHashCode();
    }

    /*
        -- GLocationPrivate methods. --
     */

    @Override
    public void setLocation(double latitude, double longitude)
    {
        // No range check; an invalid pair only makes hasLocation() false.
        _latitude = latitude;
        _longitude = longitude;
    }

    @Override
    public void setHAccuracy(float haccuracy)
    {
        _haccuracy = haccuracy;
    }

    @Override
    public void setAltitude(float altitude)
    {
        _altitude = altitude;
    }

    @Override
    public void setBearing(float bearing)
    {
        _bearing = bearing;
    }

    @Override
    public void setSpeed(float speed)
    {
        _speed = speed;
    }

    @Override
    public void setTime(long ms)
    {
        _time = ms;
    }

    @Override
    public void decode(GPrimitive dict)
    {
        // Reads only coordinates, bearing and time; speed, altitude, accuracies and provider keep
        // their current values.
        _latitude = dict.getDouble(Helpers.staticString("lt"));
        _longitude = dict.getDouble(Helpers.staticString("ln"));
        _bearing = (float)dict.getDouble(Helpers.staticString("hd"));
        _time = dict.getLong(Helpers.staticString("ts"));
    }

    @Override
    public void encode(GPrimitive dict, int fields)
    {
        // Writes the same four keys that decode reads, so those four fields round-trip through
        // encode and decode.
        dict.put(Helpers.staticString("lt"), _latitude);
        dict.put(Helpers.staticString("ln"), _longitude);
        dict.put(Helpers.staticString("hd"), _bearing);
        dict.put(Helpers.staticString("ts"), _time);
    }

    @Override
    public GLocation clone()
    {
        // Copies every field except _provider, which the constructor resets to -1.
        return new Location(_time, _latitude, _longitude, _speed, _bearing, _altitude, _haccuracy, _vaccuracy);
    }

    /**
     * Rejects NaN, latitudes outside [-90, 90], longitudes outside [-180, 180], and the exact pair
     * (0, 0), which is treated as unset; (0, 5) passes.
     */
    public static boolean isValid(double latitude, double longitude)
    {
        return (    (!Double.isNaN(latitude)) && (!Double.isNaN(longitude))
                &&  ((latitude != 0.0) || (longitude != 0.0))
                &&  ((latitude >= -90.0) && (latitude <= 90.0))
                &&  ((longitude >= -180.0) && (longitude <= 180.0)));
    }

    public static boolean isValid(float latitude, float longitude)
    {
        return (   (!Float.isNaN(latitude)) && (!Float.isNaN(longitude))
                && ((latitude != 0.0f) || (longitude != 0.0f))
                && ((latitude >= -90.0f) && (latitude <= 90.0f))
                && ((longitude >= -180.0f) && (longitude <= 180.0f)));
    }

    /**
     * Same rules on microdegree integers: there is no NaN to test, so the checks are (0, 0) and
     * the bounds ±90000000 and ±180000000.
     */
    public static boolean isValid(int latitudeE6, int longitudeE6)
    {
        return (    ((latitudeE6 != 0) || (longitudeE6 != 0))
                &&  ((latitudeE6 >= -90000000) && (latitudeE6 <= 90000000))
                &&  ((longitudeE6 >= -180000000) && (longitudeE6 <= 180000000)));
    }

    /**
     * Sentinels for absent values are NaN for coordinates and float readings and -1 for _provider
     * and _time, so a real time of -1 reads as missing.
     */
    public double _latitude;
    public double _longitude;
    public int _provider;
    public float _altitude;
    public float _speed;
    public float _bearing;
    public float _haccuracy;
    public float _vaccuracy;
    public long _time;

    /**
     * Solves the direct problem on the sphere: from the start point, travel along metres on the
     * start-to-end course. The angular distance along / r feeds the asin latitude and atan2
     * longitude formulas, and the returned bearing is that course in degrees, which lies in [-180,
     * 180].
     */
    public final GLocation destinationPoint(GLatLng startPoint, GLatLng endPoint, float along)
    {
        // Calculate destination point given start point, segment bearing,
        // and along track distance.
        float r = 6378137.0f;
        double slat = toRadians(startPoint.getLatitude());
        double slon = toRadians(startPoint.getLongitude());
        double brng = bearingRad(slat, slon, toRadians(endPoint.getLatitude()), toRadians(endPoint.getLongitude()));
        double dlat = Math.asin(Math.sin(slat) * Math.cos(along / r) + Math.cos(slat) * Math.sin(along / r) * Math.cos(brng));
        double dlon = slon + Math.atan2(Math.sin(brng) * Math.sin(along / r) * Math.cos(slat), Math.cos(along / r) - Math.sin(slat) * Math.sin(dlat));
        return new Location(_time, toDegrees(dlat), toDegrees(dlon), _speed, (float)toDegrees(brng), _altitude, _haccuracy, _vaccuracy);
    }

    /**
     * Signed distance in metres from the start (lat1, lng1) to the foot of the perpendicular from
     * the point (templat, templng) onto the great circle through the segment. The length comes
     * from the spherical Pythagorean relation cos(d13) = cos(along) · cos(cross), and the result
     * is negative when the course to the point differs from the segment course by more than 90
     * degrees.
     */
    public static double alongTrackDistance(double templat, double templng, double lat1, double lng1, double lat2, double lng2)
    {
        // Calculate length of arc on segment starting at start heading towards end
        // which is orthoginal to the location from the location.
        double prevLen = distance(lat1, lng1, templat, templng);
        // A point sitting exactly on the start returns 0 at once, before any course to it is
        // needed.
        if (prevLen == 0.0)
            return 0.0;
        double cross = crossTrackDistance(templat, templng, lat1, lng1, lat2, lng2);
        double length = 6378137.0f * Math.acos(Math.cos(prevLen / 6378137.0f) / Math.cos(cross / 6378137.0f));
        double bearing = bearingRad(toRadians(lat1), toRadians(lng1), toRadians(templat), toRadians(templng)) - bearingRad(toRadians(lat1), toRadians(lng1), toRadians(lat2), toRadians(lng2));
        // atan2(sin, cos) wraps the course difference into [-π, π], so a 350-degree difference
        // counts as -10 and stays ahead of the start rather than behind it.
        if (Math.abs(Math.atan2(Math.sin(bearing), Math.cos(bearing))) > (float)(Math.PI / 2.0))
            return -length;
        return length;
    }

    /**
     * Signed perpendicular distance in metres from the point to the great circle through the
     * segment. Its sign follows sin(course13 - course12), so it is positive when the point's
     * course lies clockwise of the segment course within 180 degrees, and callers take the
     * absolute value. A segment with identical ends falls back to the plain distance to its start.
     */
    public static double crossTrackDistance(double templat, double templng, double lat1, double lng1, double lat2, double lng2)
    {
        // Calculate perpindicular distance from the location leg from start
        // to end at the location.
        if (lat1 == lat2 && lng1 == lng2)
            return distance(templat, templng, lat1, lng1);
        double prevLen = distance(lat1, lng1, templat, templng) / 6378137.0f;
        if (prevLen == 0.0)
            return 0.0;
        double course13 = bearingRad(toRadians(lat1), toRadians(lng1), toRadians(templat), toRadians(templng));
        double course12 = bearingRad(toRadians(lat1), toRadians(lng1), toRadians(lat2), toRadians(lng2));
        return 6378137.0 * Math.asin(Math.sin(prevLen) * Math.sin(course13 - course12));
    }

    public static double bearing(double lat1, double lng1, double lat2, double lng2)
    {
        // convert to radians, find bearing and normalize it.
        double degreesPerRadian = 57.2957795;
        double piRadians = 0.0174532925;
        double trueHeading = degreesPerRadian * bearingRad(lat1 * piRadians, lng1 * piRadians, lat2 * piRadians, lng2 * piRadians);
        // Splits off the fractional degrees, wraps the integer part with % 360 and adds the
        // fraction back: -45.5 gives -0.5 + 315 = 314.5, and 90.25 gives 0.25 + 90 = 90.25.
        double heading = trueHeading - (int)trueHeading + ((360 + (int)trueHeading) % 360);
        // A negative total remains only for headings in (-1, 0): -0.5 gives -0.5 + 0 = -0.5, then
        // (-0.5 + 360) % 360 = 359.5.
        return (heading < 0) ? (heading + 360) % 360 : heading;
    }

    public static double bearingRad(double lat1, double lng1, double lat2, double lng2)
    {
        // Initial great-circle course from point 1 to point 2 in radians, within [-π, π] and
        // measured clockwise from north; inputs are radians.
        return Math.atan2(Math.sin(lng2 - lng1) * Math.cos(lat2), Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1));
    }

    public static double distance(double lat1, double lng1, double lat2, double lng2)
    {
        // convert to radians, find distance and multiply by radius in meters.
        double earthRadius = 6378137.0f;
        double piRadians = 0.0174532925;
        // Multiplies the central angle by the equatorial radius to give metres.
        return earthRadius * distanceRad(lat1 * piRadians, lng1 * piRadians, lat2 * piRadians, lng2 * piRadians);
    }

    public static double distanceRad(double lat1, double lng1, double lat2, double lng2)
    {
        // Spherical law of cosines for the central angle between the two points.
        double x = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng1 - lng2);
        // Rounding can push x slightly past ±1 for nearly identical or antipodal points, where
        // acos would return NaN; clamping keeps the result finite.
        if (x < -1.0)
            x = -1.0;
        if (x > 1.0)
            x = 1.0;
        double dist = Math.acos(x);
        // A NaN coordinate still carries NaN to this point, and it is reported as distance 0.
        return Double.isNaN(dist) ? 0.0 : dist;
    }

    public static double toRadians(double deg)
    {
        return deg * (float)Math.PI / 180.0;
    }

    public static double toDegrees(double rad)
    {
        return rad * 180.0 / (float)Math.PI;
    }

    public static boolean isEquals(float f1, float f2)
    {
        // Returns true when both are NaN or both are equal numbers. Exactly one NaN makes f1 != f2
        // true and returns false, so (NaN, 3.0) is unequal.
        if (!Float.isNaN(f1) || !Float.isNaN(f2))
        {
            if (f1 != f2)
            {
                return false;
            }
        }
        return true;
    }
}
