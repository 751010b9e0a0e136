/*
 * Pulls a route's total duration, distance and decoded path out of a streamed JSON response.
 * startPair records the current key and, depending on nesting depth, arms one of three flags.
 * primitive reads the matching value and clears the duration or distance flag, and endPair drops
 * the key. Results land in durationMillis, distanceMeters and track.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

public final class DirectionsJsonHandler extends JsonHandlerBasic {
    /**
     * Flags are armed only at fixed depths: the polyline object at depth 3 and the duration or
     * distance objects at depth 5, so same-named keys at other depths are ignored.
     */
    public boolean startPair(int depth, String name)
    {
        mKey = name;

        if (3 == depth) {
            if (name.equals("overview_polyline")) {
                mInPoints = true;
            }
        } else if (5 == depth) {
            if (mKey.equals("duration")) {
                mInDuration = true;
            } else if (mKey.equals("distance")) {
                mInDistance = true;
            }
        }

        return true;
    }

    public boolean primitive(int depth, GJsonPrimitive prim)
    {
        if ((mInDuration) && (mKey.equals("value"))) {
            // Seconds become milliseconds, so a value of 125 yields 125000.
            durationMillis = (prim.getLong() * 1000l);
            mInDuration = false;
        } else if ((mInDistance) && (mKey.equals("value"))) {
            distanceMeters = (int)prim.getLong();
            mInDistance = false;
        } else if ((mInPoints) && (mKey.equals("points"))) {
            String encoded = prim.getString(true);

            // An empty or missing string sets track to null.
            if (!Helpers.isEmpty(encoded))
            {
                // Decode the encoded path.
                LocationTrack points = new LocationTrack(1);

                int index     = 0;
                int end       = encoded.length();
                int lastLat   = 0;
                int lastLon   = 0;
                char[] chars = encoded.toCharArray();

                // Each point is a latitude delta followed by a longitude delta from the previous
                // point. Each delta is read as 5-bit groups, low group first, from characters
                // offset by 63, and a value of 0x20 or more means another group follows.
                while (index < end)
                {
                    int value  = 0;
                    int result = 0;
                    int factor = 0;
                    char ch;

                    do
                    {
                        ch = chars[index++];
                        // An escaped backslash counts as a single character
                        if ((ch == '\\') && (chars[index] == '\\'))
                        {
                            index++;
                        }

                        value  = (ch - 63);
                        result |= ((value & 0x1F) << factor);
                        factor += 5;
                    } while (value >= 0x20);

                    // The low bit carries the sign: 'A' gives value 2, result 2 and delta +1,
                    // while '@' gives value 1, result 1 and delta ~0, which is -1.
                    lastLat += (((result & 0x01) != 0) ? ~(result >> 1) : (result >> 1));

                    // A trailing latitude with no longitude ends decoding, and that half point is
                    // dropped.
                    if (index >= end)
                    {
                        break;
                    }

                    value   = 0;
                    result  = 0;
                    factor  = 0;

                    do
                    {
                        ch = chars[index++];
                        if ((ch == '\\') && (chars[index] == '\\'))
                        {
                            index++;
                        }

                        value  = (ch - 63);
                        result |= ((value & 0x1F) << factor);
                        factor += 5;
                    } while (value >= 0x20);
                    lastLon += (((result & 0x01) != 0) ? ~(result >> 1) : (result >> 1));

                    // Coordinates are accumulated scaled by 100000, so an accumulated 3850000
                    // becomes 38.5 degrees.
                    double lat = ((double)lastLat) / 100000.0;
                    double lon = ((double)lastLon) / 100000.0;
                    Location loc = new Location(0, lat, lon, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
                    points.addCore(loc);
                }

                // If decoding produces no points, track is set to null rather than to an empty
                // track.
                if (0 == points.length())
                {
                    points = null;
                }
                track = points;
            }
            else
            {
                track = null;
            }
        }

        return true;
    }

    public boolean endPair(int depth)
    {
        mKey = null;
        return true;
    }

    public int                distanceMeters;
    public long               durationMillis;
    public LocationTrack        track;

    public String             mKey;
    public boolean            mInDuration;
    public boolean            mInDistance;
    public boolean            mInPoints;
}
