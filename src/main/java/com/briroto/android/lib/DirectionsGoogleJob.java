/*
 * Asks the Google Directions web API for driving, cycling, transit or walking directions and
 * reports time, ETA and route to a GDirectionsListener. onPreProcess builds the request URL, and
 * onProcessResponse streams the JSON body through ResponseParser. ResponseParser picks out the
 * duration, the distance and the encoded overview polyline by nesting depth, and PolylineParser
 * decodes that polyline into a track. onComplete reports the parsed result, or an empty one when
 * no response was parsed, and onAbort reports an empty one.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonParser;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;
import com.briroto.android.lib.json.JsonParser;

class DirectionsGoogleJob extends HttpJob
{
    public DirectionsGoogleJob(long time, GLatLng origin, GLatLng destination, int travelMode, GDirectionsListener listener)
    {
        _time = time;
        _origin = origin;
        _destination = destination;
        _travelMode = travelMode;
        _listener = listener;
    }

    @Override
    public void onPreProcess()
    {
        StringBuilder url = new StringBuilder(256);

        url.append("https://maps.googleapis.com/maps/api/directions/json?sensor=true&origin=");
        url.append(_origin.getLatitude());
        url.append(',');
        url.append(_origin.getLongitude());
        url.append("&destination=");
        url.append(_destination.getLatitude());
        url.append(',');
        url.append(_destination.getLongitude());
        // Mode 2 is bicycling, 1 is driving, 5 is transit and 3 is walking. Any other value adds
        // no mode parameter and leaves the mode to the service.
        switch(_travelMode)
        {
            case 2:
                url.append("&mode=bicycling");
                break;

            case 1:
                url.append("&mode=driving");
                break;

            case 5:
                url.append("&mode=transit");
                break;

            case 3:
                url.append("&mode=walking");
                break;
        }

        String urlStr = url.toString();
        _httpConnection.setUrl(urlStr);
    }

    @Override
    public void onProcessResponse()
    {
        if (isSucceeded())
        {
            GJsonParser parser = new JsonParser();
            // The new ResponseParser is kept in _parser so that onComplete can read its results.
            // It is only created for a successful response.
            _parser = new ResponseParser();
            parser.pushHandler(_parser);

            String response = _httpConnection.getResponseDataString();
            parser.parse(response);
        }
    }

    @Override
    public boolean checkResponse(int responseCode, int responseDataLength)
    {
        return (200 == responseCode) && (0 != responseDataLength);
    }

    @Override
    public int getRetryInterval(int failures)
    {
        // Never retry.
        return -1;
    }

    @Override
    public void onComplete()
    {
        // Call the base class first.
        super.onComplete();

        // A null _parser means the response was never parsed. The route can still be null when no
        // polyline was found, in which case the listener gets the ETA with no route.
        if (_parser != null)
        {
            GTrackPrivate route = _parser.getRoute();
            if (null != route)
            {
                route.setDistance( _parser.getDistance() );
            }

            if (null != _listener)
            {
                _listener.routeCalculated(_time, _parser.getEta(), route);
            }
        }
        else if (null != _listener)
        {
            _listener.routeCalculated(0, 0, null);
        }
    }

    @Override
    public void onAbort()
    {
        // Call the base class first.
        super.onAbort();

        if (null != _listener)
        {
            _listener.routeCalculated(0, 0, null);
        }
    }

    /**
     * Decodes the Google encoded polyline format. Each character minus 63 gives a 5-bit chunk, low
     * chunk first, and 0x20 marks that more chunks follow. The low bit of each value gives its
     * sign, and the values are deltas from the previous point in units of 1e-5 degrees.
     */
    private static class PolylineParser
    {
        public static GTrackPrivate parse(String data)
        {
            GTrackPrivate ret = null;
            if (!Helpers.isEmpty(data))
            {
                GTrackPrivate route = new LocationTrack(1);

                // Google Maps encoded polyline decoding.
                char[] chars = data.toCharArray();
                int len = data.length();
                int start = 0;
                int lat = 0;
                int lon = 0;
                while (start < len)
                {
                    // Parse latitude.
                    int shift = 0;
                    int result = 0;
                    int chr = 0;
                    do
                    {
                        chr = chars[start++];
                        // An escaped backslash takes two characters.
                        if (('\\' == chr) && (start < len) && ('\\' == chars[start]))
                        {
                            ++start;
                        }
                        chr -= 63;
                        result |= (0x1f & chr) << shift;
                        shift += 5;
                    } while((chr >= 0x20) && (start < len));
                    // If the input ran out while a chunk still had its continuation bit set, the
                    // partial value is discarded and decoding stops.
                    if (chr >= 0x20)
                    {
                        break;
                    }
                    // A low bit of 1 means negative: a value of 1 gives ~0 = -1, and a value of 2
                    // gives +1. So "A@" ('A' is 65, '@' is 64) decodes to one point at (0.00001,
                    // -0.00001).
                    lat += (1 == (result & 1)) ? (~(result >> 1)) : (result >> 1);

                    // Check if we have longitude.
                    if (start >= len)
                    {
                        break;
                    }

                    // Parse longtitude.
                    shift = 0;
                    result = 0;
                    do
                    {
                        chr = chars[start++];
                        if (('\\' == chr) && (start < len) && ('\\' == chars[start]))
                        {
                            ++start;
                        }
                        chr -= 63;
                        result |= (0x1f & chr) << shift;
                        shift += 5;
                    } while ((chr >= 0x20) && (start < len));
                    if (chr >= 0x20)
                    {
                        break;
                    }
                    lon += (1 == (result & 1)) ? (~(result >> 1)) : (result >> 1);

                    route.addCore( new Location(
                        0,
                        lat / 100000.0,    // Latitude
                        lon / 100000.0,    // Longitude
                        Float.NaN,         // Accuracy
                        Float.NaN,         // Altitude
                        Float.NaN,         // Altitude accuracy
                        Float.NaN,         // Speed
                        Float.NaN          // Bearing
                    ));
                }

                // An input that yields no complete point returns null rather than an empty track.
                if (route.length() != 0)
                {
                    ret = route;
                }
            }
            return ret;
        }
    }

    /**
     * Streaming handler that remembers the current key and sets a flag when a key of interest
     * appears at the expected depth. The next primitive under the key value, or under points for
     * the polyline, consumes that flag.
     */
    private static class ResponseParser extends JsonHandlerBasic
    {
        public ResponseParser()
        {
            _durationFound = false;
            _distanceFound = false;
            _polylineFound = false;
            _eta = 0;
            _distance = 0;
        }

        public long getEta()
        {
            return _eta;
        }

        public int getDistance()
        {
            return _distance;
        }

        public GTrackPrivate getRoute()
        {
            return _route;
        }

        // JsonHandlerBasic
        @Override
        public boolean startPair(int indent, String key)
        {
            _jsonKey = key;

            // Search for the polyline.
            if (3 == indent)
            {
                // overview_polyline is only matched at depth 3, and duration and distance only at
                // depth 5. Keys with the same names at other depths are ignored.
                if (_jsonKey.equals("overview_polyline"))
                {
                    _polylineFound = true;
                }
            }
            // Search for the duration or distance.
            else if (5 == indent)
            {
                if (_jsonKey.equals("duration"))
                {
                    _durationFound = true;
                }
                else if (_jsonKey.equals("distance"))
                {
                    _distanceFound = true;
                }
            }

            return true;
        }

        // JsonHandlerBasic
        @Override
        public boolean endPair( int indent )
        {
            _jsonKey = null;
            return true;
        }

        // JsonHandlerBasic
        @Override
        public boolean primitive(int indent, GJsonPrimitive value)
        {
            if (_durationFound && _jsonKey.equals("value"))
            {
                // The duration value is in seconds and is stored in milliseconds, so 125 becomes
                // 125000. Clearing the flag means only the first value after each duration key is
                // taken; a later duration at depth 5 sets the flag again and overwrites _eta.
                _eta = value.getLong() * 1000;
                _durationFound = false;
            }
            else if (_distanceFound && _jsonKey.equals("value"))
            {
                _distance = (int)value.getLong();
                _distanceFound = false;
            }
            else if (_polylineFound && _jsonKey.equals("points"))
            {
                // _polylineFound is never cleared, so any later points primitive replaces _route.
                String polylineData = value.getString(true);
                _route = PolylineParser.parse(polylineData);
            }

            return true;
        }

        private String _jsonKey;
        private GTrackPrivate _route;
        private boolean _durationFound;
        private boolean _distanceFound;
        private boolean _polylineFound;
        private long _eta;
        private int _distance;
    }

    /**
     * Stays null until a successful response is parsed, and onComplete relies on that to choose
     * between reporting the results and reporting an empty result.
     */
    private ResponseParser _parser;
    private long _time;
    private GLatLng _origin;
    private GLatLng _destination;
    private int _travelMode;
    private GDirectionsListener _listener;
}
