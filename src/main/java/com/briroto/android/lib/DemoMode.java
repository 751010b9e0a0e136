package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLocation;

/**
 * Made-up movement for the demo users of the developer options.
 */
public class DemoMode
{
    private static final double CENTER_LONGITUDE = -64.932;
    private static final double RADIUS = 0.004;

    /**
     * Fills the track with one point a second up to now, going round a circle at the given
     * latitude once every spreeTime seconds, and returns the newest point.
     */
    public static GLocation populateSylviaTrail(long now, GTrackPrivate track, int points, float latitude, float spreeTime)
    {
        GLocation last = null;
        double speed = 2 * Math.PI * RADIUS * 111000.0 / spreeTime;
        for (int i = points - 1; i >= 0; i--)
        {
            long time = now - i * 1000L;
            double angle = 2 * Math.PI * ((time / 1000.0) % spreeTime) / spreeTime;
            double bearing = (360.0 - Math.toDegrees(angle)) % 360.0;
            last = CoreFactory.createLocation(time, latitude + RADIUS * Math.sin(angle),
                CENTER_LONGITUDE + RADIUS * Math.cos(angle), (float)speed, (float)bearing, Float.NaN, 10f, Float.NaN);
            track.addCore(last);
        }
        return last;
    }
}
