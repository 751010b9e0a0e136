/*
 * Asks a route service at a configurable host for a route between two points and reports the
 * result to a GDirectionsListener. onPreProcess builds the authorized request URL, and
 * onProcessResponse parses the JSON summary and the encoded line into _eta and _route. onComplete
 * then hands these to the listener, while onAbort reports an empty result.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class DirectionsBrirotoJob extends HttpJob
{
    public DirectionsBrirotoJob(String baseUrl, long time, GLatLng origin, GLatLng destination, GPrimitive providerInfo, int travelMode, String accessToken, GDirectionsListener listener)
    {
        _baseUrl = baseUrl;
        _time = time;
        _origin = origin;
        _destination = destination;
        _travelMode = travelMode;
        _accessToken = accessToken;
        _listener = listener;
        _eta = 0;
        // providerInfo must carry a data entry, because it is dereferenced without a check. Its
        // provider string is sent as a query parameter.
        GPrimitive data = providerInfo.get(Helpers.staticString("data"));
        _provider = data.getString(Helpers.staticString("provider"));
    }

    @Override
    public void onPreProcess()
    {
        StringBuilder url = new StringBuilder(256);

        url.append("https://");
        url.append(_baseUrl);
        url.append("/maps/route");
        url.append("?start=");
        url.append(_origin.getLatitude());
        url.append(',');
        url.append(_origin.getLongitude());
        url.append("&end=");
        url.append(_destination.getLatitude());
        url.append(',');
        url.append(_destination.getLongitude());
        url.append("&provider=");
        url.append(_provider);
        url.append("&travel_mode=");
        // Modes 1 and 2, and any value not listed, are sent as drive; 5 is sent as transit and 3
        // as walk. For example, mode 2 gives travel_mode=drive.
        switch(_travelMode)
        {
            case 1:
            case 2:
            default:
                url.append("drive");
                break;

            case 5:
                url.append("transit");
                break;

            case 3:
                url.append("walk");
                break;
        }

        String urlStr = url.toString();
        _httpConnection.setUrl(urlStr);

        // The access token is attached to the request as its authorization.
        setAuthorization(_httpConnection, _accessToken);
    }

    @Override
    public void onProcessResponse()
    {
        // Only a successful, non-empty response is parsed. Otherwise _eta stays 0 and _route stays
        // null when onComplete reports them.
        if (isSucceeded())
        {
            String body = _httpConnection.getResponseDataString();
            if (!Helpers.isEmpty(body))
            {
                GPrimitive response = JsonSerializer.toPrimitive(body);
                parseBody(response);
            }
        }
    }

    @Override
    public boolean checkResponse(int responseCode, int responseDataLength)
    {
        // A 200 response with an empty body counts as a failure.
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

        if (null != _listener)
        {
            // The time passed to the constructor is echoed back with the ETA and the route, which
            // may be null if parsing found nothing.
            _listener.routeCalculated(_time, _eta, _route);
        }
    }

    @Override
    public void onAbort()
    {
        // Call the base class first.
        super.onAbort();

        if (null != _listener)
        {
            // On abort the listener gets zero time and zero ETA, with no route.
            _listener.routeCalculated(0, 0, null);
        }
    }

    private void parseBody(GPrimitive response)
    {
        if (response != null)
        {
            response = response.get(Helpers.staticString("response"));
            if (response != null)
            {
                GPrimitive summary = response.get(Helpers.staticString("summary"));
                if (summary != null)
                {
                    int distance = (int)summary.getLong(Helpers.staticString("distance"));
                    // traffic_time takes precedence over travel_time when the summary has it. The
                    // distance above is truncated to an int.
                    _eta = summary.hasKey(Helpers.staticString("traffic_time")) ? summary.getLong(Helpers.staticString("traffic_time")) : summary.getLong(Helpers.staticString("travel_time"));
                    GPrimitive line = response.get(Helpers.staticString("line"));
                    if (line != null)
                    {
                        String points = line.getString(Helpers.staticString("points"));
                        // The points string uses the delta format read by
                        // DirectionsFormatter.deserialize. The distance is only set when decoding
                        // returns a track.
                        _route = DirectionsFormatter.deserialize(points);
                        GTrackPrivate routePrivate = (GTrackPrivate)_route;
                        if (null != routePrivate)
                        {
                            routePrivate.setDistance(distance);
                        }
                    }
                }
            }
        }
    }

    private String _baseUrl;
    private long _time;
    private GLatLng _origin;
    private GLatLng _destination;
    private int _travelMode;
    private String _accessToken;
    private GDirectionsListener _listener;
    private GTrack _route;
    private long _eta;
    private String _provider;
}
