/*
 * Requests a route between the origin and destination of a directions object and stores the result
 * back on it. The constructor reads an app id, app code and flag from the config's data block.
 * onPreProcess builds the request URL, and onProcessResponse parses the JSON into a travel time
 * and a location track. onComplete or onAbort then report the outcome to the directions object.
 * The flag picks the base URI, the route mode, and whether capitalised or lower-case response keys
 * are read.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class RouteRequestJob extends HttpJob
{
    public RouteRequestJob(GPrimitive config,
                           GDirectionsPrivate directions)
    {
        // Save the reference to the directions object.
        mDirections = directions;
        // Stays 0 when the response is not parsed as far as the summary, and that 0 is what
        // onComplete passes on.
        mTravelTime = 0;

        // Load our app information.
        GPrimitive data = config.get(Helpers.staticString("data"));
        // The enterprise flag is what is stored as mIsHere.
        mIsHere = data.getBool(Helpers.staticString("enterprise"));
        mAppId = data.getString(Helpers.staticString("app_id"));
        mAppCode = data.getString(Helpers.staticString("app_code"));
    }

    //==========================================================================
    // HTTPJOB
    //==========================================================================

    @Override
    public boolean checkResponse(int code,
                                 int error)
    {
        return (    (200 == code)
                 && (0 != error));
    }

    @Override
    public void onPreProcess()
    {
        StringBuilder sb = new StringBuilder(256);
        // The URL is built in one pass: base URI, app id, app code and shape attribute request.
        // The two waypoints follow as geo!-prefixed latitude,longitude pairs, e.g.
        // &waypoint0=geo!52.5,13.4.
        sb.append(mIsHere ? BASE_URI_NOKIA : BASE_URI_HERE);
        sb.append(PARAM_APP_ID);         sb.append(mAppId);
        sb.append(PARAM_APP_CODE);       sb.append(mAppCode);
        sb.append(PARAM_ROUTE_METRICS);
        GLatLng origin = mDirections.getOrigin();
        sb.append(PARAM_ORIGIN);         sb.append(PREFIX_GEO); sb.append(origin.getLatitude()); sb.append(',');
                                         sb.append(origin.getLongitude());
        GLatLng destination = mDirections.getDestination();
        sb.append(PARAM_DESTINATION);    sb.append(PREFIX_GEO); sb.append(destination.getLatitude()); sb.append(',');
                                         sb.append(destination.getLongitude());

                                         // The route type ends with ';' so the travel mode is
                                         // appended right after it, e.g. &mode=fastest;car or
                                         // &mode=fastestNow;pedestrian.
                                         sb.append(mIsHere ? PARAM_ROUTE_TYPE_FASTESTNOW : PARAM_ROUTE_TYPE);

        // Only travel mode 3 maps to pedestrian; 1, 2, 5 and any other value request a car route.
        switch (mDirections.getTravelMode())
        {
            case 1:
            case 2:
                sb.append(PARAM_TRAVEL_MODE_CAR);
                break;

            case 3:
                sb.append(PARAM_TRAVEL_MODE_FOOT);
                break;

            case 5:
                sb.append(PARAM_TRAVEL_MODE_CAR);
                break;

            default:
                sb.append(PARAM_TRAVEL_MODE_CAR);
                break;
        }

        String url = sb.toString();
        _httpConnection.setUrl(url);
    }

    @Override
    public void onProcessResponse()
    {
        // Check to see if we have a valid result.
        if (isSucceeded() == false) {
            return;
        }

        // Parse the data into a primitive.
        String data = _httpConnection.getResponseDataString();
        if (Helpers.isEmpty(data))
        {
            return;
        }

        GPrimitive content = JsonSerializer.toPrimitive(data);
        if (null == content)
        {
            return;
        }

        // Grab the tokens for different elements.
        String keyResponse = Helpers.staticString(mIsHere ? KEY_RESPONSE_HERE : KEY_RESPONSE);
        String keyRoute = Helpers.staticString(mIsHere ? KEY_ROUTE_HERE : KEY_ROUTE);
        String key = Helpers.staticString((mIsHere) ? KEY_ROUTE_SUMMARY_HERE : KEY_ROUTE_SUMMARY);
        String dist = Helpers.staticString((mIsHere) ? KEY_ROUTE_DIST_HERE : KEY_ROUTE_DIST);
        String time = Helpers.staticString((mIsHere) ? KEY_ROUTE_TIME_HERE : KEY_ROUTE_TIME);
        String traffTime = Helpers.staticString((mIsHere) ? KEY_ROUTE_ETA_HERE : KEY_ROUTE_ETA);
        String keyShape = Helpers.staticString(mIsHere ? KEY_SHAPE_HERE : KEY_SHAPE);

        // Retrieve the response information.
        GPrimitive response = content.get(keyResponse);
        if (null == response)
        {
            return;
        }

        // Try to retrieve at least one route. Need something to work with.
        GPrimitive routes = response.get(keyRoute);
        if ((null == routes) || (0 == routes.size()))
        {
            return;
        }

        // Only the first route is used; any further routes are ignored.
        GPrimitive route = routes.get(0);

        // Grab the summary block.
        GPrimitive summary = route.get(key);
        if (null == summary) {
            return;
        }

        // Retrieve the distance.
        int distance = (int)summary.getLong(dist);

        // Prefer the traffic time when present, else fall back on the base time.
        if (summary.hasKey(traffTime)) {
            mTravelTime = summary.getLong(traffTime);
        } else {
            mTravelTime = summary.getLong(time);
        }
        // Scaled by 1000 before storing, e.g. a summary time of 125 becomes 125000.
        mTravelTime *= 1000;

        // Create a new route track with the provided data.
        GPrimitive shape = route.get(keyShape);
        if (null != shape)
        {
            // The track is created only when a shape list exists; otherwise mRoute stays null and
            // no distance is recorded.
            mRoute = new LocationTrack(3);
            int length = shape.size();
            int i = 0;
            while (i < length)
            {
                String location = shape.getString(i);
                // Each shape entry is a comma-separated string whose first two parts are latitude
                // and longitude, e.g. "52.5,13.4"; entries that fail to split or have fewer than
                // two parts are skipped.
                GVector<String> elements = Helpers.split(location, ",");
                if (null != elements)
                {
                    int elementsLength = elements.size();
                    if (elementsLength >= 2)
                    {
                        double latitude = Helpers.toDouble(elements.elementAt(0));
                        double longitude = Helpers.toDouble(elements.elementAt(1));

                        // Shape points carry time 0 and NaN in the remaining float fields.
                        Location l = new Location(0L, latitude, longitude, Float.NaN, Float.NaN, Float.NaN,
                                                          Float.NaN, Float.NaN);
                        mRoute.addCore(l);
                    }
                }

                i++;
            }

            // The summary distance, truncated to int above, is set once after all points are
            // added.
            mRoute.setDistance(distance);
        }
    }

    @Override
    public int getRetryInterval(int api)
    {
        // No supported retry intervals for Route.
        return -1;
    }

    @Override
    public void onAbort()
    {
        super.onAbort();

        // After the base abort handling, the directions object is told the request failed.
        mDirections.failed();
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // Reports the request time, travel time and track even when parsing stopped early, in
        // which case they are 0 and null.
        mDirections.set(mDirections.getRequestTime(), mTravelTime, mRoute, null);
    }

    /**
     * onPreProcess chooses between these two base URIs by mIsHere.
     */
    private static final String BASE_URI_NOKIA              = "https://route.nlp.nokia.com/routing/6.2/calculateroute.json";
    private static final String BASE_URI_HERE               = "https://route.api.here.com/routing/7.2/calculateroute.json";
    private static final String PARAM_APP_ID                = "?app_id=";
    private static final String PARAM_APP_CODE              = "&app_code=";
    private static final String PARAM_ROUTE_METRICS         = "&routeattributes=sh";
    private static final String PARAM_ORIGIN                = "&waypoint0=";
    private static final String PARAM_DESTINATION           = "&waypoint1=";
    private static final String PREFIX_GEO                  = "geo!";
    private static final String PARAM_ROUTE_TYPE_FASTESTNOW = "&mode=fastestNow;";
    private static final String PARAM_ROUTE_TYPE            = "&mode=fastest;";
    private static final String PARAM_TRAVEL_MODE_CAR       = "car";
    private static final String PARAM_TRAVEL_MODE_FOOT      = "pedestrian";

    private static final String KEY_RESPONSE_HERE           = "Response";
    private static final String KEY_RESPONSE                = "response";
    private static final String KEY_ROUTE_HERE              = "Route";
    private static final String KEY_ROUTE                   = "route";
    private static final String KEY_ROUTE_SUMMARY_HERE      = "Summary";
    private static final String KEY_ROUTE_SUMMARY           = "summary";
    private static final String KEY_ROUTE_DIST_HERE         = "Distance";
    private static final String KEY_ROUTE_DIST              = "distance";
    private static final String KEY_ROUTE_TIME_HERE         = "BaseTime";
    private static final String KEY_ROUTE_TIME              = "baseTime";
    private static final String KEY_ROUTE_ETA_HERE          = "TrafficTime";
    private static final String KEY_ROUTE_ETA               = "trafficTime";
    private static final String KEY_SHAPE_HERE              = "Shape";
    private static final String KEY_SHAPE                   = "shape";

    public GDirectionsPrivate  mDirections;
    public GTrackPrivate       mRoute;
    public String             mAppId;
    public String             mAppCode;
    public boolean             mIsHere;
    public long             mTravelTime;
}
