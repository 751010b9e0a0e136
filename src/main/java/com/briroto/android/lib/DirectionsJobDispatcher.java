/*
 * Chooses which directions job to queue from a route's numeric "src" value.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class DirectionsJobDispatcher
{
    // queues the directions job that matches the route's source
    public static void queueDirectionsJob(GJobQueue jobQueue, GPrimitive route,
            GPrimitive configs, GDirectionsPrivate directions)
    {
        // The long is narrowed to int before matching. Value 4 is the only case that reads
        // configs, taking base_url and access_token from it. Values 1 and 3 use other job types,
        // and any other value queues nothing, so directions receives no job.
        int algorithm = (int)route.getLong(Helpers.staticString("src"));
        switch (algorithm)
        {
        case 1:
            jobQueue.addJob(new GoogleDirectionsJob(directions));
            break;
        case 4:
            {
                String baseUrl = configs.getString(CoreFactory.createString("base_url"));
                String authToken = configs.getString(CoreFactory.createString("access_token"));
                jobQueue.addJob(new DirectionsJob(baseUrl, route, authToken, directions));
            }
            break;
        case 3:
            jobQueue.addJob(new RouteRequestJob(route, directions));
            break;
        default:
            break;
        }
    }
}
