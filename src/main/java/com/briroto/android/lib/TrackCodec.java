/*
 * Converts a location track to and from compact text: latitude,longitude pairs in millionths of a
 * degree, each pair a difference from the previous one, pairs separated by spaces. encodeTrack
 * rounds and differences the coordinates; decodeTrack tokenizes the text with the JSON tokener and
 * adds the differences back into running totals.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonToken;
import com.briroto.android.lib.json.JsonTokener;

import java.util.Enumeration;

public class TrackCodec {
    public static GTrack decodeTrack(String serializedTrack) {
        if (Helpers.isEmpty(serializedTrack)) {
            return null;
        }

        GTrackPrivate track = new LocationTrack();

        double lat = 0.0;
        double lng = 0.0;

        // The token object is the tokener's current token and changes in place on every readToken
        // call.
        JsonTokener tokener = new JsonTokener();
        JsonToken token = tokener.getToken();

        int len = serializedTrack.length();
        char[] buffer = serializedTrack.toCharArray();

        tokener.init(buffer, 0, len);
        tokener.readToken();

        // Token type 7 is an integer, 8 a floating point number, 12 the separator between values
        while (true) {
            if (7 == token._type) {
                // Each number is added to a running total, so "1000000,2000000 -500000,0" yields
                // (1.0, 2.0) and then (0.5, 2.0).
                lat += Helpers.toLong(new String(buffer, token._start, token._end - token._start));
            } else if (8 == token._type) {
                lat += Helpers.toDouble(new String(buffer, token._start, token._end - token._start));
            } else {
                break;
            }

            tokener.readToken();

            // A latitude not followed by a comma ends decoding without adding that point.
            if (12 != token._type) {
                break;
            }

            tokener.readToken();

            if (7 == token._type) {
                lng += Helpers.toLong(new String(buffer, token._start, token._end - token._start));
            } else if (8 == token._type) {
                lng += Helpers.toDouble(new String(buffer, token._start, token._end - token._start));
            } else {
                break;
            }

            tokener.readToken();

            // A third comma-separated number after the longitude is read and skipped, so
            // "lat,lng,x" groups still decode as pairs.
            if (12 == token._type) {
                tokener.readToken();

                if (7 != token._type && 8 != token._type) {
                    break;
                } else {
                    tokener.readToken();
                }
            }

            // Create new location object
            track.addCore(new Location(0, lat / 1000000.0, lng / 1000000.0,
                    Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN));
        }

        return track;
    }

    public static String encodeTrack(GTrack track) {
        if (null == track) {
            return null;
        }

        int numLocations = track.length();
        // An empty track encodes to null, the same as a null track.
        if (0 == numLocations) {
            return null;
        }

        StringBuilder sb = new StringBuilder(numLocations * 20);

        // Previous values start at zero, so the first pair is written as absolute millionths.
        int lastLat = 0;
        int lastLng = 0;
        int idx = 0;

        Enumeration<GLocation> allLoc = track.getLocations().elements();

        while (allLoc.hasMoreElements()) {
            GLocation loc = allLoc.nextElement();

            double origLat = loc.getLatitude();
            // Rounded to the nearest millionth, so digits beyond the sixth decimal are lost.
            int intLat = (int)Math.round(origLat * 1000000.0);
            // Only the difference is written, e.g. latitudes 1.0 then 0.5 give "1000000" and then
            // "-500000".
            sb.append(intLat - lastLat);
            sb.append(',');

            double origLng = loc.getLongitude();
            int intLng = (int)Math.round(origLng * 1000000.0);
            sb.append(intLng - lastLng);

            // Pairs are separated by a single space, with none after the last pair.
            if (idx != numLocations - 1) {
                sb.append(' ');
            }

            ++idx;

            lastLat = intLat;
            lastLng = intLng;
        }

        return sb.toString();
    }
}
