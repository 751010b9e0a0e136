package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;

import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.lib.json.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Location arrays (time, lat and lng in millionths, speed in hundredths, bearing, altitude,
 * accuracies): each value is the difference from the last written point, null or a left-out
 * trailing field has no value and the next value of that field is absolute, and an inner point
 * that only differs in time is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationArrayTest
{
    static final float NO = Float.NaN;
    static final String BODY = "[[1000,47500000,-122250000,1250,90,30,5,8],[2000,15625,15625,null,1],[1000,15625,15625,1300,1,31,6,9]]";

    static GLocation[] points()
    {
        return new GLocation[] {
            new Location(1000, 47.5, -122.25, 12.5f, 90, 30, 5, 8),
            new Location(2000, 47.5, -122.25, 12.5f, 90, 30, 5, 8),
            new Location(3000, 47.515625, -122.234375, NO, 91, NO, NO, NO),
            new Location(4000, 47.53125, -122.21875, 13f, 92, 31, 6, 9) };
    }

    @Test
    public void uploadEncodesDeltas()
    {
        GBrirotoPrivate briroto = LibFactory.createBriroto(RuntimeEnvironment.getApplication(), "api.briroto.test", "key", null);
        briroto.getConfig().allowSpeedSharing(true);
        GLinkedList<GLocation> list = new GLinkedList<GLocation>();
        for (GLocation l : points())
        {
            list.addLast(l);
        }
        assertEquals(BODY, new AppendLocationJob(briroto, null, list).post());
    }

    @Test
    public void downloadDecodesDeltas()
    {
        LocationTrack track = new LocationTrack();
        JsonParser parser = new JsonParser();
        parser.pushHandler(new LocationArrayParser(parser, 3, track), 2);
        parser.parse(BODY);
        GLocation[] expected = points();
        int[] written = { 0, 2, 3 };
        assertEquals(3, track.length());
        for (int i = 0; i < 3; ++i)
        {
            GLocation e = expected[written[i]];
            GLocation a = track.getLocations().at(i);
            String at = "point " + i;
            assertEquals(at, e.getTime(), a.getTime());
            assertEquals(at, e.getLatitude(), a.getLatitude(), 1e-9);
            assertEquals(at, e.getLongitude(), a.getLongitude(), 1e-9);
            assertEquals(at, e.getSpeed(), a.getSpeed(), 0);
            assertEquals(at, e.getBearing(), a.getBearing(), 0);
            assertEquals(at, e.getAltitude(), a.getAltitude(), 0);
            assertEquals(at, e.getHAccuracy(), a.getHAccuracy(), 0);
            assertEquals(at, e.getVAccuracy(), a.getVAccuracy(), 0);
        }
    }
}
