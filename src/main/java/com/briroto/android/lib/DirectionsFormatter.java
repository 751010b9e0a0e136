/*
 * Converts a route track to a compact text form and back. Each point's latitude and longitude are
 * scaled by one million, rounded, and written as the difference from the previous point; each
 * point is a comma pair, and pairs are separated by spaces. deserialize reverses serialize apart
 * from rounding, and it also accepts float deltas and an optional third value per point.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonToken;
import com.briroto.android.lib.json.JsonTokener;

import java.util.Enumeration;

class DirectionsFormatter
{
    /**
     * Returns null for a null or empty route. The points (1.5, 2.0) and then (1.500001, 2.0)
     * become "1500000,2000000 1,0".
     */
    public static String serialize(GTrack route)
    {
        String ret = null;
        if (null != route)
        {
            int count = route.length();
            if (count != 0)
            {
                int prevLat = 0;
                int prevLon = 0;
                int idx = 0;
                int currLat;
                int currLon;
                StringBuilder sb = new StringBuilder(count * 20);
                Enumeration<GLocation> it = route.getLocations().elements();
                while(it.hasMoreElements())
                {
                    GLocation location = it.nextElement();
                    currLat = (int)Math.round(location.getLatitude() * 1E6);
                    sb.append(currLat - prevLat);
                    prevLat = currLat;
                    sb.append(',');
                    currLon = (int)Math.round(location.getLongitude() * 1E6);
                    sb.append(currLon - prevLon);
                    prevLon = currLon;
                    // No separator follows the last pair.
                    if (idx != (count - 1))
                    {
                        sb.append(' ');
                    }
                    ++idx;
                }
                ret = sb.toString();
            }
        }
        return ret;
    }

    public static GTrack deserialize(String data)
    {
        GTrack ret = null;
        if (!Helpers.isEmpty(data))
        {
            GTrackPrivate route = new Track();
            JsonTokener tokenizer = new JsonTokener();
            // This token object is read after each readToken call as the current token.
            JsonToken token = tokenizer.getToken();
            int len = data.length();
            char[] chars = data.toCharArray();
            tokenizer.init( chars, 0, len );
            double lat = 0;
            double lng = 0;
            tokenizer.readToken();
            // Deltas accumulate into lat and lng, so "1500000,2000000 1,0" decodes to (1.5, 2.0)
            // and (1.500001, 2.0). The loop only exits through its breaks, at the first token that
            // does not fit the lat,lng[,time] pattern. A non-empty but malformed string therefore
            // gives an empty track, not null.
            do
            {
                // Read latitude (7: integer, 8: float).
                if (7 == token._type)
                {
                    lat += Helpers.toLong( new String(chars, token._start, token._end - token._start) );
                }
                else if (8 == token._type)
                {
                    lat += Helpers.toDouble( new String(chars, token._start, token._end - token._start) );
                }
                else
                {
                    break;
                }

                // Read comma.
                tokenizer.readToken();
                if (12 != token._type)
                {
                    break;
                }

                // Read longitude.
                tokenizer.readToken();
                if (7 == token._type)
                {
                    lng += Helpers.toLong( new String(chars, token._start, token._end - token._start) );
                }
                else if (8 == token._type)
                {
                    lng += Helpers.toDouble( new String(chars, token._start, token._end - token._start) );
                }
                else
                {
                    break;
                }

                // Read optional comma.
                tokenizer.readToken();
                // With a comma, the third value is read and discarded, and the next readToken
                // moves on to the following point's latitude. Without a comma, the token already
                // read is taken as that latitude at the top of the loop.
                if (12 == token._type)
                {
                    // Read optional time.
                    tokenizer.readToken();
                    if ((7 != token._type) && (8 != token._type))
                    {
                        break;
                    }
                    tokenizer.readToken();
                }

                route.addCore( new Location(
                    0,
                    lat / 1e6,     // Latitude.
                    lng / 1e6,     // Longitude.
                    Float.NaN,     // Accuracy.
                    Float.NaN,     // Altitude.
                    Float.NaN,     // Altitude accuracy.
                    Float.NaN,     // Speed.
                    Float.NaN      // Bearing.
                ));
            } while (true);
            ret = route;
        }
        return ret;
    }
}
