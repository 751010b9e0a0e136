package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

//
// GogoFlightStatusJob class represents a HTTP job for fetching details of a flight
// for which user is onboard. It checks response from the Gogo's backend and notifies
// its listener with information from the response.
//
class GogoFlightStatusJob extends HttpJob
{
    public interface GStatusJobListener extends GCommon
    {
        void flightDetected(String payloadStr, GPrimitive payloadDict, boolean serviceActive);
        void serviceNotReachable();
        void locationChanged(GLocation newLocation);
    }

    public GogoFlightStatusJob(GStatusJobListener statusListener, String endpoint)
    {
        _jobListener = statusListener;
        _inflightEndpoint = endpoint;
        _serviceActive = false;
    }

    @Override
    public void onPreProcess()
    {
        _httpConnection.setUrl(_inflightEndpoint);
    }

    @Override
    public void onProcessResponse()
    {
        // Check if job succeeded.
        if (!isSucceeded())
            return;

        // Load the data string.
        _blob = _httpConnection.getResponseDataString();

        // An empty body marks the job failed, so onComplete() reports serviceNotReachable().
        if (Helpers.isEmpty(_blob))
        {
            _success = false;
            return;
        }

        // Patch the string as sometimes we get invalid JSON packet.
        String processedStr = postprocessResponse(_blob);

        Debug.log(2, "[GogoFlightStatusJob.onProcessResponse] Respose data");
        Debug.dumpPackets(processedStr);

        // An empty or unparsable patched string leaves the job succeeded. onComplete() then
        // reports flightDetected() with a null profile and an inactive service.
        if (Helpers.isEmpty(processedStr))
            return;

        // Convert this string in JSON format into a primitive tree.
        GPrimitive primitive = JsonSerializer.toPrimitive(processedStr);

        // Check if we got valid resposne.
        if (primitive == null)
            return;

        // Load location, flight info and state of the serice from the resposne.
        _location = extractLocation(primitive);
        _profile = extractFlightProfile(primitive);
        _serviceActive = extractServiceStatus(primitive);
    }

    @Override
    public boolean checkResponse(int result, int responseSize)
    {
        // Only HTTP 200 with a non-empty body counts as a response.
        return (200 == result) && (responseSize != 0);
    }

    @Override
    public int getRetryInterval(int retries)
    {
        // No retries.
        return -1;
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // Notify listener.
        if (!isSucceeded())
            _jobListener.serviceNotReachable();
        else
        {
            if (_location != null)
                _jobListener.locationChanged(_location);

            // flightDetected() always fires on success, with the raw unpatched body, even when no
            // profile was extracted. locationChanged() fires first and only if coordinates were
            // found.
            _jobListener.flightDetected(_blob, _profile, _serviceActive);
        }
    }

    @Override
    public void onAbort()
    {
        super.onAbort();
    }

    /**
     * Example: {'flightInfo':{'lat':'1.5','n':'a:"b"'}} becomes {"flightInfo":{"lat":"1.5","n":"a
     * b "}}. Keys must be letters only. A string is recognised only when its opening quote
     * directly follows ':'; quoted values elsewhere, such as array items, get their quotes
     * blanked.
     */
    private String postprocessResponse(String txt)
    {
        // Check if input is empty.
        if (Helpers.isEmpty(txt))
            return null;

        //
        // First remove the single quotes around keys.
        // Then, walking backwards through single-quoted strings, change double quotes,
        // ':' and escape sequences inside them to simple spaces to avoid problems when parsing.
        // Finally put keys into double quotes and turn remaining single quotes into double quotes.
        //

        // Prepare.
        String copyTxt = Helpers.replaceAll(txt, "'([A-Za-z]+)':", "$1:");
        char[] arr = Helpers.toCharArray(copyTxt);
        int len = arr.length;
        boolean isNowString = false;

        // Iterate.
        for (int i = len-1; i >= 0; --i)
        {
            char ch = arr[i];

            // Transforms.
            if (isNowString)
            {
                switch (ch)
                {
                    // '"' into ' '.
                    case '"':
                        arr[i] = ' ';
                        break;
                    // '\'' into ' ' (or end the current string if this is its opening quote right after ':').
                    case '\'':
                        // Walking backwards, a quote preceded by ':' is taken as the opening
                        // quote, even when it sits inside the value, as in 'x:'y'.
                        if (i > 0 && ':' == arr[i-1])
                            isNowString = false;
                        else
                            arr[i] = ' ';
                        break;
                    // ':' into ' '.
                    case ':':
                        arr[i] = ' ';
                        break;
                    // escape sequence '\' into space.
                    case '\\':
                        // arr[i + 1] was already visited, so blanking it cannot restart or end a
                        // string.
                        arr[i] = ' ';
                        // Also blank the escaped character, if any.
                        if (i + 1 < len)
                            arr[i + 1] = ' ';
                        break;
                    // do not modify other characters.
                    default:
                        break;
                }
            }
            else
            {
                // A single quote (the string's closing one, as we walk backwards) starts the string.
                if ('\'' == ch)
                    isNowString = true;
            }
        }

        // Create string back.
        String out = Helpers.fromCharArray(arr);
        out = Helpers.replaceAll(out, "([A-Za-z]+):", "\"$1\":");
        out = out.replace("https //", "https://");
        out = out.replace("'", "\"");

        return out;
    }

    private GLocation extractLocation(GPrimitive primitive)
    {
        GLocation loc = null;

        // Skip if required containers are missing.
        GPrimitive flightInfoPrimitive = primitive.get(Helpers.staticString("flightInfo"));

        if (flightInfoPrimitive == null)
            return loc;

        String latStr = Helpers.staticString("latitude");
        String lonStr = Helpers.staticString("longitude");

        // Check if latitude/longitude are available.
        if (!flightInfoPrimitive.hasKey(latStr) ||
            !flightInfoPrimitive.hasKey(lonStr))
                return loc;

        // Coordinates arrive as strings. A NaN in either one drops the whole fix.
        double lat = Helpers.toDouble(flightInfoPrimitive.getString(latStr));
        double lon = Helpers.toDouble(flightInfoPrimitive.getString(lonStr));

        if (Double.isNaN(lat) || Double.isNaN(lon))
            return loc;

        String speedStr = Helpers.staticString("hSpeed");
        String altStr = Helpers.staticString("altitude");

        float speed = (flightInfoPrimitive.hasKey(speedStr)) ? (float)Helpers.toDouble(flightInfoPrimitive.getString(speedStr)) : Float.NaN;
        float alt = (flightInfoPrimitive.hasKey(altStr)) ? (float)Helpers.toDouble(flightInfoPrimitive.getString(altStr)) : Float.NaN;

        // Create new location object.
        loc = CoreFactory.createLocation(Concurrent.getTime(), lat, lon, speed, Float.NaN, alt, Float.NaN, Float.NaN);

        return loc;
    }

    private GPrimitive extractFlightProfile(GPrimitive primitive)
    {
        // Skip if required containers are missing.
        GPrimitive profile = null;
        GPrimitive flightInfoPrimitive = primitive.get(Helpers.staticString("flightInfo"));

        if (flightInfoPrimitive == null)
            return profile;

        // Read values "as is".
        String flightNoStr = flightInfoPrimitive.getString(Helpers.staticString("flightNumberInfo"));
        String tailNoStr = flightInfoPrimitive.getString(Helpers.staticString("tailNumber"));
        String destAirportCodeStr = flightInfoPrimitive.getString(Helpers.staticString("destinationAirportCode"));

        // All three fields are required. airlineCode is optional and added only when non-empty.
        if (Helpers.isEmpty(flightNoStr) ||
            Helpers.isEmpty(tailNoStr) ||
            Helpers.isEmpty(destAirportCodeStr))
                return profile;

        String airlineCode = flightInfoPrimitive.getString(Helpers.staticString("airlineCode"));

        // Fill the flight profile.
        profile = CoreFactory.createPrimitive(2);
        profile.put(Helpers.staticString("airline_flight_no"), flightNoStr);
        profile.put(Helpers.staticString("tail_number"), tailNoStr);
        profile.put(Helpers.staticString("destination_airport_code"), destAirportCodeStr);

        if (!Helpers.isEmpty(airlineCode))
            profile.put(Helpers.staticString("airline_code"), airlineCode);

        return profile;
    }

    private boolean extractServiceStatus(GPrimitive primitive)
    {
        boolean active = false;

        // Skip if required containers are missing.
        GPrimitive serviceInfo = primitive.get(Helpers.staticString("serviceInfo"));

        if (serviceInfo == null)
            return active;

        // Get status.
        String statusStr = serviceInfo.getString(Helpers.staticString("service"));
        // Only the exact, case-sensitive value "Active" counts. A missing serviceInfo or service
        // means inactive.
        active = Helpers.safeEquals(statusStr, Helpers.staticString("Active"));

        return active;
    }

    private GPrimitive                  _profile;
    private GLocation                   _location;
    private GStatusJobListener          _jobListener;
    private String                      _inflightEndpoint;
    private String                      _blob;
    private boolean                     _serviceActive;
}
