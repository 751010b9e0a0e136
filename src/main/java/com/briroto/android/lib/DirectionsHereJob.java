/*
 * Requests a route between two points from a remote routing service over HTTP and turns the JSON
 * reply into a travel time and a track of points for a GDirectionsListener. The constructor copies
 * the request and reads credentials and an enterprise flag from the provider's "data" object.
 * onPreProcess builds the request URL from them, onProcessResponse passes a successful non-empty
 * body to parseBody, which fills _eta and _route, and onComplete or onAbort hands the result to
 * the listener. The enterprise flag picks both the endpoint and the capitalised spelling of every
 * JSON key.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class DirectionsHereJob extends HttpJob
{
    /**
     * _eta starts at zero, so a reply without a summary reports zero, and the enterprise flag, app
     * id and app code all come from the "data" child of the provider config.
     */
    public DirectionsHereJob(long time,
                             GLatLng origin, GLatLng destination,
                             GPrimitive provider,
                             int travelMode,
                             GDirectionsListener listener)
    {
        _time = time;
        _origin = origin;
        _destination = destination;
        _travelMode = travelMode;
        _listener = listener;
        _eta = 0;

        GPrimitive data = provider.get(Helpers.staticString("data"));
        _enterprise = data.getBool(Helpers.staticString("enterprise"));
        _hereAppId = data.getString(Helpers.staticString("app_id"));
        _hereAppCode = data.getString(Helpers.staticString("app_code"));
    }

    @Override
    public void onPreProcess()
    {
        //  format url
        StringBuilder url = new StringBuilder(256);
        url.append(_enterprise ? "https://route.nlp.nokia.com/routing/6.2/calculateroute.json" : "https://route.api.here.com/routing/7.2/calculateroute.json");
        url.append("?app_id=");
        url.append(_hereAppId);
        url.append("&app_code=");
        url.append(_hereAppCode);
        url.append("&routeattributes=sh");
        url.append("&waypoint0=geo!");
        url.append(_origin.getLatitude());
        url.append(',');
        url.append(_origin.getLongitude());
        url.append("&waypoint1=geo!");
        url.append(_destination.getLatitude());
        url.append(',');
        url.append(_destination.getLongitude());
        // The routing mode and the transport type share one parameter joined by a semicolon, e.g.
        // "&mode=fastest;pedestrian" in non-enterprise mode.
        url.append(_enterprise ? "&mode=fastestNow;" : "&mode=fastest;");
        // Only travel mode 3 maps to pedestrian; 1, 2, 5 and every other value fall through to
        // car.
        switch (_travelMode)
        {
            case 1:
            case 2:
            case 5:
                url.append("car");
                break;
            case 3:
                url.append("pedestrian");
                break;
            default:
                url.append("car");
                break;
        }
        String urlStr = url.toString();

        //  configure and run query
        _httpConnection.setUrl(urlStr);
    }

    @Override
    public boolean checkResponse(int status, int length)
    {
        // A 200 with an empty body still counts as a failed response.
        return (200 == status && 0 != length);
    }

    @Override
    public void onProcessResponse()
    {
        if (isSucceeded())
        {
            String body = _httpConnection.getResponseDataString();
            // An empty body skips parsing, leaving _route null and _eta zero for onComplete to
            // report.
            if (!Helpers.isEmpty(body))
            {
                parseBody(JsonSerializer.toPrimitive(body));
            }
        }
    }

    @Override
    public int getRetryInterval(int count)
    {
        //  no retries
        return -1;
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        //  notify any listener of the route
        if (null != _listener)
        {
            // _route is null when the reply carried no shape, while _time is echoed back as given.
            _listener.routeCalculated(_time, _eta, _route);
        }
    }

    @Override
    public void onAbort()
    {
        super.onAbort();

        //  notify any listener of the failure
        if (null != _listener)
        {
            // On abort the listener gets zero in place of the request time, zero eta and a null
            // route.
            _listener.routeCalculated(0, 0, null);
        }
    }

    private void parseBody(GPrimitive body)
    {
        if (null != body)
        {
            // Enterprise replies spell every key with a leading capital, e.g. "Response" against
            // "response", so all lookups below go through these strings.
            String strResponse = _enterprise ? Helpers.staticString("Response") : Helpers.staticString("response");
            String strRoute    = _enterprise ? Helpers.staticString("Route") : Helpers.staticString("route");
            String strSummary  = _enterprise ? Helpers.staticString("Summary") : Helpers.staticString("summary");
            String strDistance = _enterprise ? Helpers.staticString("Distance") : Helpers.staticString("distance");
            String strBaseTime = _enterprise ? Helpers.staticString("BaseTime") : Helpers.staticString("baseTime");
            String strTrafficTime = _enterprise ? Helpers.staticString("TrafficTime") : Helpers.staticString("trafficTime");
            String strShape = _enterprise ? Helpers.staticString("Shape") : Helpers.staticString("shape");

            //  get response object
            GPrimitive response = body.get(strResponse);
            if (null != response)
            {
                //  get routes array
                GPrimitive routes = response.get(strRoute);
                // Only the first route is used; a missing or empty array leaves no result.
                if (null != routes && 0 != routes.size())
                {
                    //  get first route
                    GPrimitive route = routes.get(0);

                    //  get summary
                    GPrimitive summary = route.get(strSummary);
                    if (null != summary)
                    {
                        //  get distance
                        int distance = (int)summary.getLong(strDistance);

                        //  get eta
                        long etaTime = (summary.hasKey(strTrafficTime)) ? summary.getLong(strTrafficTime) : summary.getLong(strBaseTime);
                        // The time is scaled by 1000, e.g. a time of 95 gives _eta 95000.
                        _eta = 1000 * etaTime;

                        //  get shape
                        GPrimitive shape = route.get(strShape);
                        if (null != shape)
                        {
                            _route = new LocationTrack(3);

                            int count = shape.size();
                            for (int ii=0; ii<count; ++ii)
                            {
                                //  shape element:  "latitude,longitude"
                                String pair = shape.getString(ii);
                                // An element such as "52.5,13.4" gives latitude 52.5 and longitude
                                // 13.4; an element with fewer than two parts is skipped, and the
                                // other Location fields are left NaN.
                                GVector<String> vec = Helpers.split(pair, ",");
                                if (null != vec && vec.size() >= 2)
                                {
                                    double lat = Helpers.toDouble(vec.elementAt(0));
                                    double lng = Helpers.toDouble(vec.elementAt(1));
                                    _route.addCore(new Location(0, lat, lng, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN));
                                }
                            }

                            // The distance is set only when a shape exists, and the long from the
                            // summary is cast to int.
                            _route.setDistance(distance);
                        }
                    }
                }
            }
        }
    }

    private long _time;
    private GLatLng _origin;
    private GLatLng _destination;
    private int _travelMode;
    private GDirectionsListener _listener;
    private GTrackPrivate _route;
    private long _eta;
    private boolean _enterprise;
    private String _hereAppId;
    private String _hereAppCode;
}
