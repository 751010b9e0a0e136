/*
 * Requests a route between two points from a maps host and hands the outcome to a directions
 * object. onPreProcess builds the query URL from the directions object's origin, destination,
 * bearing and travel mode, plus the configured provider and legs flag. onProcessResponse turns a
 * non-empty body into a primitive, and parseResponse fills m_eta, m_track, m_steps and the
 * m_routeFound and m_noRoute flags. onComplete then calls set, noRouteFound or failed, depending
 * on those flags. getRetryInterval returns -1 for every attempt, and an abort is reported as a
 * failure.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GNavigationStep;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import unnamed.Strings;

public class DirectionsJob extends HttpJob
{
    /**
     * Constructor
     */
    public DirectionsJob(String host, GPrimitive configData, String authToken, GDirectionsPrivate directions)
    {
        // Initialize members
        m_hostName = host;
        m_authToken = authToken;
        m_directions = directions;
        m_eta = 0;
        m_steps = null;
        m_routeFound = false;
        m_noRoute = false;
        // "legs" decides whether onPreProcess asks for leg and step data; the provider is read
        // from the nested "data" object and stays null when that object is absent.
        m_includeLegs = configData.getBool(Helpers.staticString("legs"));
        GPrimitive data = configData.get(Helpers.staticString("data"));
        if (null != data)
        {
            m_provider = data.getString(Helpers.staticString("provider"));
        }
    }

    /**
     * A "failure" result counts as no route only when meta.error is "no_route" or "external_error"
     * and the travel mode is neither 0 nor 1. Any other failure leaves both flags false, so
     * onComplete reports failed.
     */
    public final void parseResponse(GPrimitive response)
    {
        if (null == response)
        {
            return;
        }
        String result = response.getString(Helpers.staticString("result"));
        int mode = m_directions.getTravelMode();
        // Example: mode 3 with error "no_route" sets m_noRoute; mode 1 with the same error sets
        // nothing and ends as failed.
        if (!Helpers.isEmpty(result) && result.equals("failure") && (mode != 1) && (mode != 0))
        {
            GPrimitive meta = response.get(Helpers.staticString("meta"));
            if (null != meta)
            {
                String error = meta.getString(Helpers.staticString("error"));
                if (!Helpers.isEmpty(error) && (error.equals("no_route") || error.equals("external_error")))
                {
                    m_noRoute = true;
                    return;
                }
            }
        }

        if (!Helpers.isEmpty(result) && result.equals("ok"))
        {
            // An "ok" result prefers leg data; the summary is used only when no "legs" key exists.
            GPrimitive routeResponse = response.get(Helpers.staticString("response"));
            if (null != routeResponse)
            {
                // Prefer the leg data if present
                GPrimitive legInfo = routeResponse.get(Helpers.staticString("legs"));
                if (null != legInfo)
                {
                    parseLegs(legInfo);
                }
                else
                {
                    // Grab the summary
                    GPrimitive summary = routeResponse.get(Helpers.staticString("summary"));
                    if (null != summary)
                    {
                        // A route counts as found as soon as a summary exists; without a "line",
                        // m_track stays null.
                        m_routeFound = true;
                        int distance = (int)summary.getLong(Helpers.staticString("distance"));
                        // The summary time is stored unscaled, whereas parseLegs multiplies each
                        // step duration by 1000.
                        m_eta = summary.hasKey(Helpers.staticString("traffic_time")) ?
                                summary.getLong(Helpers.staticString("traffic_time")) :
                                summary.getLong(Helpers.staticString("travel_time"));

                        // Get the polyline info if present
                        GPrimitive line = routeResponse.get(Helpers.staticString("line"));
                        if(null != line)
                        {
                            // Decode and save the track
                            m_track = TrackCodec.decodeTrack(line.getString(Helpers.staticString("points")));
                            GTrackPrivate track = (GTrackPrivate)m_track;
                            track.setSource(4);
                            track.setDistance(distance);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean checkResponse(int status, int responseLength)
    {
        // Only status 200 with a non-empty body is accepted.
        return (200 == status) && (0 != responseLength);
    }

    /**
     * Reads only the first leg. It returns without setting m_routeFound when legs is not a
     * non-empty array or the first leg has no non-empty steps array.
     */
    public final void parseLegs(GPrimitive legs)
    {
        // Sanity check
        if (!legs.isArray() || (0 == legs.size()))
        {
            return;
        }

        // Only analyze the first leg
        GPrimitive oneLeg = legs.get(0);
        GPrimitive steps = oneLeg.get(Helpers.staticString("steps"));
        if ((null == steps) || !steps.isArray() || (0 == steps.size()))
        {
            return;
        }

        // Parse each of the steps
        GArray<GPrimitive> stepArray = steps.getArray();
        int stepCount = stepArray.length();
        // A fresh step vector replaces any earlier one, while m_eta keeps adding to whatever it
        // already held, which is 0 from the constructor.
        m_steps = new GVector<GNavigationStep>();
        int distance = 0;
        for (int ii=0; ii<stepCount; ++ii)
        {
            // Decode the step
            GPrimitive step = stepArray.at(ii);

            // Pull in the distance and add it to the total
            int stepDistance = (int)step.getLong(Helpers.staticString("distance"));
            // Example: two steps with distances 120 and 80 and durations 30 and 15 give a total
            // distance of 200 and an m_eta of 45000.
            distance += stepDistance;

            // Pull in the estimated time for the step and add it to the total
            long stepEta = step.getLong(Helpers.staticString("duration"));
            m_eta += stepEta * 1000;

            // Grab the rest of the step's information
            String instructions = step.getString(Helpers.staticString("instructions"));
            String action = step.getString(Helpers.staticString("action"));
            String direction = step.getString(Helpers.staticString("direction"));
            String severity = step.getString(Helpers.staticString("severity"));
            // Stays null for a step without a "location" key.
            GLocation location = null;

            // Use the step's location if it has one
            if (step.hasKey(Helpers.staticString("location")))
            {
                 GPrimitive locationPrimitive = step.get(Helpers.staticString("location"));
                 double latitude = locationPrimitive.getDouble(Helpers.staticString("lat"));
                 double longitude = locationPrimitive.getDouble(Helpers.staticString("lng"));
                 location = CoreFactory.createLocation(latitude, longitude);
            }

            // Add the step
            GNavigationStep navigationStep = new NavigationStep(instructions, action, direction, severity, stepEta, stepDistance, location);
            m_steps.addElement(navigationStep);
        }

        // Parse track, if present
        String linePath = oneLeg.getString(Helpers.staticString("path"));
        if (!Helpers.isEmpty(linePath))
        {
            // The track distance is the sum of the step distances, not a server value.
            // m_routeFound is set after this block even when there is no path and m_track stays
            // unset.
            m_track = TrackCodec.decodeTrack(linePath);
            ((GTrackPrivate)m_track).setSource(4);
            ((GTrackPrivate)m_track).setDistance(distance);
        }

        // Success
        m_routeFound = true;
    }

    @Override
    public int getRetryInterval(int retries)
    {
        // Returns -1 whatever the retry count.
        return -1;
    }

    @Override
    public void onAbort()
    {
        super.onAbort();
        m_directions.failed();
    }

    @Override
    public void onComplete()
    {
        // Call base class
        super.onComplete();

        // Handle any errors
        if (m_routeFound)
        {
            // Passes the directions object's own request time; on the summary path m_steps is
            // null, and m_track may be null.
            m_directions.set(m_directions.getRequestTime(), m_eta, m_track, m_steps);
        }
        else if (m_noRoute)
        {
            m_directions.noRouteFound();
        }
        else
        {
            m_directions.failed();
        }
    }

    @Override
    public void onPreProcess()
    {
        StringBuilder builder = Strings.newBuilder(256, "https://");
        builder.append(m_hostName);
        builder.append("/v2/maps/route?");

        builder.append("start=");
        GLatLng origin = m_directions.getOrigin();
        builder.append(origin.getLatitude());
        builder.append(',');
        builder.append(origin.getLongitude());

        GLatLng destination = m_directions.getDestination();
        builder.append("&end=");
        builder.append(destination.getLatitude());
        builder.append(',');
        builder.append(destination.getLongitude());

        float bearing = m_directions.getBearing();
        // A NaN bearing omits the course parameter; any other bearing is truncated to an int.
        if (!Float.isNaN(bearing))
        {
            builder.append("&course=");
            builder.append((int)bearing);
        }

        if (!Helpers.isEmpty(m_provider))
        {
            builder.append("&provider=");
            builder.append(m_provider);
        }

        builder.append("&travel_mode=");
        int travelMode = m_directions.getTravelMode();
        switch (travelMode)
        {
            // default shares the drive branch, so mode 0 or any unlisted value requests "drive".
            default:
            case 1:
                builder.append("drive");
                break;
            case 3:
                builder.append("walk");
                break;
            case 2:
                builder.append("cycle");
                break;
            case 5:
                builder.append("transit");
                break;
        }

        if (m_includeLegs)
        {
            builder.append("&fields=legs&step_points=true");
        }

        // Set the url
        String url = builder.toString();
        _httpConnection.setUrl(url);

        // Add the auth token to the request if one is available
        HttpJob.setAuthorization(_httpConnection, m_authToken);
    }

    @Override
    public void onProcessResponse()
    {
        if (isSucceeded())
        {
            // Decode response
            String data = _httpConnection.getResponseDataString();
            // An empty body is skipped; parseResponse also returns at once if toPrimitive yields
            // null.
            if (!Helpers.isEmpty(data))
            {
                parseResponse(JsonSerializer.toPrimitive(data));
            }
        }
    }

    public String m_hostName;
    public String m_authToken;
    public GDirectionsPrivate m_directions;
    public long m_eta;
    public GTrack m_track;
    public String m_provider;
    public boolean m_routeFound;
    public boolean m_noRoute;
    public boolean m_includeLegs;
    public GVector<GNavigationStep> m_steps;
}
