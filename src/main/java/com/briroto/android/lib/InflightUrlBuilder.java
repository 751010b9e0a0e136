/*
 * Builds an in-flight entry URL for type 1 and returns null for any other type. The URL starts at
 * the handoff entry point; flight parameters, when present, form the first query part, followed by
 * an optional URL-encoded token and gogo value.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class InflightUrlBuilder
{
    public static String buildUrl(int type, String gogo, GPrimitive params, String token)
    {
        if (1 == type) {
            StringBuilder url = new StringBuilder(256);
            url.append(HandoffConstants.BRIROTO_INFLIGHT_ENTRY_POINT());

            // The separator changes from ? to & once any query part is written. For example, with
            // no params, token T and gogo G, the result is the entry point followed by
            // ?token=T&gogo=G.
            char separator = '?';
            // When params exist, destination, flight and tail are always written, and airline only
            // when it is non-empty.
            if (params != null) {
                // Destination Airport Code
                url.append("/?dest=");
                url.append(params.getString(Helpers.staticString("destination_airport_code")));

                // Airline Flight Number
                url.append("&flight=");
                url.append(params.getString(Helpers.staticString("airline_flight_no")));

                // Tail Number
                url.append("&tail=");
                url.append(params.getString(Helpers.staticString("tail_number")));

                // Airline code
                String airline = params.getString(Helpers.staticString("airline_code"));
                if (!Helpers.isEmpty(airline)) {
                    url.append("&airline=");
                    url.append(airline);
                }

                separator = '&';
            }

            // Tracking token
            if (!Helpers.isEmpty(token)) {
                url.append(separator);
                url.append("token=");
                url.append(Helpers.urlEncode(token));

                separator = '&';
            }

            // Gogo parameter
            if (!Helpers.isEmpty(gogo)) {
                url.append(separator);
                url.append("gogo=");
                url.append(Helpers.urlEncode(gogo));
            }

            return url.toString();
        }

        return null;
    }
}
