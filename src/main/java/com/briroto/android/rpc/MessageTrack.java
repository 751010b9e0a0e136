/*
 * Converts location tracks to and from nested primitive arrays for RPC messages. decodeTrack reads
 * an array of per-location arrays holding eight values in fixed order (time, latitude and
 * longitude in millionths of a degree, speed in hundredths, bearing, altitude, horizontal and
 * vertical accuracy) and builds a track from them. encodeTrack writes a ticket track's new
 * locations in that same layout, so the two methods must keep their index order in step.
 * encodeTrackLegacy instead writes each new location as one comma-separated string. Both encoders
 * leave the container untouched when there are no new locations.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTrackBuilder;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.GLocationPrivate;

import java.util.Enumeration;

public class MessageTrack
{
    public static GTrack decodeTrack(GPrimitive locations)
    {
        GTrackBuilder builder = BrirotoFactory.createTrackBuilder();

        GArray<GPrimitive> list = locations.getArray();
        int count = list.length();
        for(int i = 0; i < count; i++)
        {
            GArray<GPrimitive> location = list.at(i).getArray();

            long time = location.at(0).getLong();
            // Coordinates arrive as integer millionths of a degree, for example 37774900 / 1e6
            // gives 37.7749.
            double lat = (double)location.at(1).getDouble() / 1e6;
            double lng = (double)location.at(2).getDouble() / 1e6;

            // Speed is stored in hundredths, so 1250 decodes to 12.5; a null entry at any optional
            // index becomes NaN.
            float speed = location.at(3).isNull() ? Float.NaN : (float)(location.at(3).getDouble() / 100.0);
            float bearing = location.at(4).isNull() ? Float.NaN : (float)location.at(4).getDouble();
            float altitude = location.at(5).isNull() ? Float.NaN : (float)location.at(5).getDouble();
            float hAccuracy = location.at(6).isNull() ? Float.NaN : (float)location.at(6).getDouble();
            float vAccuracy = location.at(7).isNull() ? Float.NaN : (float)location.at(7).getDouble();

            // The cast requires CoreFactory to return a GLocationPrivate.
            GLocationPrivate loc = (GLocationPrivate)CoreFactory.createLocation(time, lat, lng, speed, bearing, altitude, hAccuracy, vAccuracy);
            builder.addLocation(loc);
        }

        return builder.getTrack();
    }

    public static void encodeTrack(GTicket ticket, GPrimitive container)
    {
        GTrack track = ticket.getTrack();
        // A null or empty list of new locations adds nothing to the container.
        if (null == track.getNewLocations() || 0 == track.getNewLocations().length())
        {
            return;
        }

        Enumeration<GLocation> locations = track.getNewLocations().elements();
        while (locations.hasMoreElements())
        {
            // Each location gets its own primitive, filled in the index order that decodeTrack
            // reads.
            GPrimitive location = CoreFactory.createPrimitive(1);
            GLocation loc = locations.nextElement();

            location.put(loc.getTime());
            location.put(loc.getLatitudeE6());
            location.put(loc.getLongitudeE6());
            if (loc.hasSpeed())
            {
                // Scaling by 100 mirrors the division in decodeTrack, so 12.5 is sent as 1250.
                location.put(loc.getSpeed() * 100);
            }
            else
            {
                // The placeholder keeps later fields at their fixed indices when an optional value
                // is absent.
                location.put(CoreFactory.createPrimitive(64));
            }
            if (loc.hasBearing())
            {
                location.put(loc.getBearing());
            }
            else
            {
                location.put(CoreFactory.createPrimitive(64));
            }
            if (loc.hasAltitude())
            {
                location.put(loc.getAltitude());
            }
            else
            {
                location.put(CoreFactory.createPrimitive(64));
            }
            if (loc.hasHAccuracy())
            {
                location.put(loc.getHAccuracy());
            }
            else
            {
                location.put(CoreFactory.createPrimitive(64));
            }
            if (loc.hasVAccuracy())
            {
                location.put(loc.getVAccuracy());
            }
            else
            {
                location.put(CoreFactory.createPrimitive(64));
            }
            container.put(location);
        }
    }

    public static void encodeTrackLegacy(GTicket ticket, GPrimitive container)
    {
        GTrack track = ticket.getTrack();
        if (null == track.getNewLocations() || 0 == track.getNewLocations().length())
        {
            return;
        }
        // One builder is reused for every location, which is why it is cleared after each string
        // is stored.
        StringBuilder builder = new StringBuilder(30);
        Enumeration<GLocation> locations = track.getNewLocations().elements();
        while (locations.hasMoreElements())
        {
            GLocation location = locations.nextElement();

            // The legacy format is latitude,longitude,bearing,time in plain degrees, and bearing
            // is written whether or not the location has one.
            builder.append(location.getLatitude());
            builder.append(',');
            builder.append(location.getLongitude());
            builder.append(',');
            builder.append(location.getBearing());
            builder.append(',');
            builder.append(location.getTime());
            container.put(builder.toString());
            // Without this reset each string would also contain every earlier location.
            builder.setLength(0);
        }
    }
}
