/*
 * Chooses a directions job from the integer "src" in the provider config and queues it on the
 * given job queue, where it later reports the route to the listener. Each case builds a different
 * job class from the same request values.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class DirectionsProvider
{
    public static void requestDirections(GJobQueue jobs,
                                         GPrimitive dirProviderConfig,
                                         GPrimitive moreConfig,
                                         long time,
                                         GLatLng location, GLatLng destination,
                                         int travelMode,
                                         GDirectionsListener listener)
    {
        // A value other than 1, 3 or 4 queues no job, so the listener gets no callback from this
        // call.
        int src = (int)dirProviderConfig.getLong(Helpers.staticString("src"));
        switch (src)
        {
            case DP_SOURCE_GOOGLE: {
                jobs.addJob(new DirectionsGoogleJob(time, location, destination, travelMode, listener));
                break;
            }
            case DP_SOURCE_BRIROTO: {
                // moreConfig is read only for this source, for its base URL and access token.
                String baseUrl = moreConfig.getString(CoreFactory.createString("base_url"));
                String accessToken = moreConfig.getString(CoreFactory.createString("access_token"));
                jobs.addJob(new DirectionsBrirotoJob(baseUrl, time, location, destination, dirProviderConfig, travelMode, accessToken, listener));
                break;
            }
            case DP_SOURCE_HERE: {
                // The whole provider config is passed because the job reads its credentials from
                // its "data" object.
                jobs.addJob(new DirectionsHereJob(time, location, destination, dirProviderConfig, travelMode, listener));
                break;
            }
        }
    }

    private static final int DP_SOURCE_GOOGLE   = 1;
    private static final int DP_SOURCE_HERE     = 3;
    private static final int DP_SOURCE_BRIROTO  = 4;

}
