/*
 * Fetches flight status text from a fixed URL, repairs it into JSON and reports the aircraft
 * position, airline info and service state to a ServerCallback. onPreProcess only sets the URL.
 * onProcessResponse keeps the raw body, runs sanitizeJson, parses the result and fills m_location,
 * m_airlineInfo and m_serviceActive. onComplete then calls onReset on failure, or otherwise
 * locationChanged followed by onResponse. Retries get interval -1.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class FlightStatusJob extends HttpJob
{
    public FlightStatusJob(ServerCallback serverCallback, String url)
    {
        // Remember params
        m_listener = serverCallback;
        m_serviceUrl = url;
        m_serviceActive = false;
    }

    @Override
    public boolean checkResponse(int status, int responseLength)
    {
        // Only status 200 with a non-empty body is accepted.
        if (200 != status || 0 == responseLength)
        {
            return false;
        }

        return true;
    }

    @Override
    public int getRetryInterval(int retries)
    {
        return -1;
    }

    @Override
    public void onAbort()
    {
        super.onAbort();
    }

    @Override
    public void onComplete()
    {
        // Call base class
        super.onComplete();

        // Notify of failure
        if (!isSucceeded())
        {
            // On failure only onReset is called; neither locationChanged nor onResponse runs.
            m_listener.onReset();
            return;
        }

        // Notify of location change
        if (null != m_location)
        {
            // Skipped when parseLocation returned null. onResponse below still runs with the raw,
            // unsanitized body and with airline info that may be null.
            m_listener.locationChanged(m_location);
        }

        // Notify of airline info
        m_listener.onResponse(m_responseData, m_airlineInfo, m_serviceActive);
    }

    @Override
    public void onPreProcess()
    {
        // Set the URL
        _httpConnection.setUrl(m_serviceUrl);
    }

    @Override
    public void onProcessResponse()
    {
        if (isSucceeded())
        {
            m_responseData = _httpConnection.getResponseDataString();
            if (Helpers.isEmpty(m_responseData))
            {
                // Clears _success when the body is empty, so no parsing is attempted.
                _success = false;
            }
            else
            {
                // Sanitizing works on a copy, so m_responseData keeps the body exactly as
                // received.
                String json = sanitizeJson(m_responseData);

                // For debugging purposes
                Debug.log(2, "[GogoFlightStatusJob.onProcessResponse] Respose data");
                Debug.dumpPackets(json);

                if (!Helpers.isEmpty(json))
                {
                    GPrimitive data = JsonSerializer.toPrimitive(json);
                    // If parsing yields null, the three result fields keep their earlier values
                    // (null, null and false on a first run).
                    if (null != data)
                    {
                        m_location = parseLocation(data);
                        m_airlineInfo = buildAirlineInfo(data);
                        m_serviceActive = parseServiceActive(data);
                    }
                }
            }
        }
    }

    /**
     * Latitude and longitude arrive as strings under "flightInfo". It returns null if either is
     * missing or parses to NaN. Speed and altitude stay NaN when absent, the time is
     * Concurrent.getTime(), and the remaining fields are NaN.
     */
    public final GLocation parseLocation(GPrimitive response)
    {
        GPrimitive data = response.get(Helpers.staticString("flightInfo"));
        if (null == data)
        {
            return null;
        }

        String latStr = Helpers.staticString("latitude");
        String lngStr = Helpers.staticString("longitude");
        if (!data.hasKey(latStr) || !data.hasKey(lngStr))
        {
            return null;
        }

        double lat = Helpers.toDouble(data.getString(latStr));
        double lng = Helpers.toDouble(data.getString(lngStr));
        
        if (Double.isNaN(lat) || Double.isNaN(lng))
        {
            return null;
        }

        String hSpeedStr = Helpers.staticString("hSpeed");
        String altitudeStr = Helpers.staticString("altitude");

        float speed = Float.NaN;
        if (data.hasKey(hSpeedStr))
        {
            speed = (float) Helpers.toDouble(data.getString(hSpeedStr));
        }
        float altitude = Float.NaN;
        if (data.hasKey(altitudeStr))
        {
            altitude = (float) Helpers.toDouble(data.getString(altitudeStr));
        }

        return CoreFactory.createLocation(Concurrent.getTime(), lat, lng, speed, Float.NaN, altitude, Float.NaN, Float.NaN);
    }

    public final String sanitizeJson(String str)
    {
        if(Helpers.isEmpty(str))
        {
            return null;
        }
        // Example: 'latitude': becomes latitude:, so the only single quotes left belong to values.
        str = Helpers.replaceAll(str, "'([A-Za-z]+)':", "$1:");

        char[] chars = Helpers.toCharArray(str);
        int len = chars.length;
        boolean inQuotes = false;
        for (int i=len-1; i>=0; --i)
        {
            char c = chars[i];
            if (inQuotes)
            {
                if (c == '\\')
                {
                    chars[i] = ' ';
                    if ((i + 1) < len)
                    {
                        chars[i + 1] = ' ';
                    }
                }
                else if (c == ':')
                {
                    chars[i] = ' ';
                }
                else if (c == '"')
                {
                    chars[i] = ' ';
                }
                else if (c == '\'')
                {
                    if (i > 0 && ':' == chars[i-1])
                    {
                        inQuotes = false;
                    }
                    else
                    {
                        chars[i] = ' ';
                    }
                }
            }
            else if ('\'' == c)
            {
                inQuotes = true;
            }
        }
        str = Helpers.fromCharArray(chars);

        // Example: latitude:'12.5' becomes "latitude":'12.5', and the last pass then gives
        // "latitude":"12.5".
        str = Helpers.replaceAll(str, "([A-Za-z]+):", "\"$1\":");

        // Colons inside values were blanked by the scan, so URLs in values are restored here.
        str = str.replace("https //", "https://");

        str = str.replace("'", "\"");

        return str;
    }

    public final boolean parseServiceActive(GPrimitive response)
    {
        GPrimitive data = response.get(Helpers.staticString("serviceInfo"));
        if (null == data)
        {
            return false;
        }

        String serviceStatus = data.getString(Helpers.staticString("service"));
        // True only when serviceInfo.service equals "Active"; a missing serviceInfo gives false.
        return Helpers.safeEquals(serviceStatus, Helpers.staticString("Active"));
    }

    /**
     * Returns null unless flight number, tail number and destination airport code are all
     * non-empty, then copies them under snake_case keys; airline_code is added only when present.
     */
    public final GPrimitive buildAirlineInfo(GPrimitive response)
    {
        GPrimitive data = response.get(Helpers.staticString("flightInfo"));
        if (null == data)
        {
            return null;
        }

        // Recognized airline services must provide flight number, tail number, and destination airport code
        String flightNumber = data.getString(Helpers.staticString("flightNumberInfo"));
        String tailNumber = data.getString(Helpers.staticString("tailNumber"));
        String destAirport = data.getString(Helpers.staticString("destinationAirportCode"));

        // If any of the above is missing, ignore this data and return
        if (Helpers.isEmpty(flightNumber) || Helpers.isEmpty(tailNumber) || Helpers.isEmpty(destAirport))
        {
            return null;
        }

        // Airline code is optional
        String airlineCode = data.getString(Helpers.staticString("airlineCode"));

        // Build airline info
        GPrimitive airlineInfo = CoreFactory.createPrimitive(2);
        airlineInfo.put(Helpers.staticString("airline_flight_no"), flightNumber);
        airlineInfo.put(Helpers.staticString("tail_number"), tailNumber);
        airlineInfo.put(Helpers.staticString("destination_airport_code"), destAirport);
        if (!Helpers.isEmpty(airlineCode))
        {
            airlineInfo.put(Helpers.staticString("airline_code"), airlineCode);
        }
        return airlineInfo;
    }

    public String m_serviceUrl;
    public GLocation m_location;
    public String m_responseData;
    public GPrimitive m_airlineInfo;
    public ServerCallback m_listener;
    public boolean m_serviceActive;
}
