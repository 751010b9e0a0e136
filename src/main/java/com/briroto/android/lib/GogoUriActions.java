package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Builds handoff URIs from the flight profile, access token and airborne blob.
 */
class GogoUriActions
{
    //--------------------------------------------------------------------------
    //  Public static methods
    //--------------------------------------------------------------------------

    /**
     *  Get the URI to perform the specified action.
     *
     *  @param action       UriAction to be launched.
     *  @param blob         The blob which matches the flight.
     *  @param profile      The ticket profile.
     *  @param token        The access token from the server.
     *
     *  @return             The Uri for the action if possible, otherwise null.
     */
    public static String getActionUri(int action, String blob, GPrimitive profile, String token)
    {
        // Stays null for every action other than 1.
        String uri = null;
        if (1 == action)
        {
            StringBuilder uriBuilder = new StringBuilder(256);
            uriBuilder.append(HandoffConstants.BRIROTO_INFLIGHT_ENTRY_POINT());
            // The separator becomes '&' once any query parameter is written. The profile block
            // writes its own "/?", so later parameters are joined with '&'. For example, a profile
            // plus a token gives entry/?dest=D&flight=F&tail=T&token=X, while no profile gives
            // entry?token=X&gogo=B.
            char separator = '?';
            if (profile != null)
            {
                // Profile values are appended exactly as returned. Only the token and blob below
                // go through urlEncode.
                uriBuilder.append("/?dest=");
                uriBuilder.append(profile.getString(Helpers.staticString("destination_airport_code")));
                uriBuilder.append("&flight=");
                uriBuilder.append(profile.getString(Helpers.staticString("airline_flight_no")));
                uriBuilder.append("&tail=");
                uriBuilder.append(profile.getString(Helpers.staticString("tail_number")));

                String code = profile.getString(Helpers.staticString("airline_code"));
                // The airline parameter is optional, unlike dest, flight and tail, which are
                // always written when a profile exists.
                if (!Helpers.isEmpty(code))
                {
                    uriBuilder.append("&airline=");
                    uriBuilder.append(code);
                }
                separator = '&';
            }

            if (!Helpers.isEmpty(token))
            {
                uriBuilder.append(separator);
                uriBuilder.append("token=");
                uriBuilder.append(Helpers.urlEncode(token));
                separator = '&';
            }

            if (!Helpers.isEmpty(blob))
            {
                uriBuilder.append(separator);
                uriBuilder.append("gogo=");
                uriBuilder.append(Helpers.urlEncode(blob));
            }

            uri = uriBuilder.toString();
        }
        return uri;
    }
}
