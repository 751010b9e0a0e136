/*
 * Holds an ordered list of locations for a track, together with a source code and a cached
 * distance. Locations come in through add, merge or decode, and leave from the front through trim.
 * The add method rejects any location older than the last accepted one, using _lastTime, so trim
 * can stop at the first location it keeps. calculateDistance stores its result in _distance, which
 * getDistance returns. encode and decode move the list to and from a primitive under the "locs"
 * key.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class Track implements GTrackPrivate
{
    public Track()
    {
        _source = 0;
        _distance = DISTANCE_UNKNOWN;
    }

    public Track(int source)
    {
        _source   = source;
        _distance = DISTANCE_UNKNOWN;
    }

    @Override
    public int length()
    {
        return _locations.size();
    }

    @Override
    public GList<GLocation> getLocations()
    {
        // Returns the live list, so changes made by callers show up in this track.
        return _locations;
    }

    @Override
    public GList<GLocation> getNewLocations()
    {
        return _newLocations;
    }

    @Override
    public int getDistance()
    {
        return _distance;
    }

    @Override
    public void addCore(GLocation location)
    {
        // Unlike add, this skips the time check and does not update _lastTime.
        _locations.addLast(location);
    }

    @Override
    public boolean add(GLocation location, long baseTime)
    {
        boolean processed = false;
        // If baseTime is zero or negative, nothing is added and false is returned.
        if (baseTime > 0)
        {
            // Only add locations that are not older than the last one added.
            long time = location.getTime();
            // Equal times are accepted. For example, with _lastTime at 100, a location at 90 is
            // rejected and one at 100 is added.
            if (time >= _lastTime)
            {
                _lastTime = time;
                _locations.addLast(location);
                processed = true;
            }
        }
        return processed;
    }

    @Override
    public void merge(GTrack track, long baseTime)
    {
        // Extract new locations.
        _newLocations = ((Track)track)._locations;

        // Loop through and call 'add' to enforce ordering.
        Enumeration<GLocation> iter = _newLocations.elements();
        while (iter.hasMoreElements())
        {
            GLocation location = iter.nextElement();
            add(location, baseTime);
        }
    }

    @Override
    public boolean trim(long baseTime, boolean absolute, long maxDuration)
    {
        boolean deleted = false;
        while (!_locations.isEmpty())
        {
            GLocation location = _locations.getFirst();
            long elapsed = -1;
            long locTime = location.getTime();
            // A location later than baseTime keeps elapsed at -1, so with a threshold of zero or
            // more it is kept.
            if (baseTime >= locTime)
            {
                elapsed = baseTime - locTime;
            }
            // In absolute mode every location at or before baseTime is dropped. Otherwise only
            // those at least maxDuration old are dropped: with baseTime 1000 and maxDuration 300,
            // a location at 600 (elapsed 400) is removed and one at 800 (elapsed 200) stops the
            // loop.
            long threshold = (absolute ? 0 : maxDuration);
            if (elapsed >= threshold)
            {
                _locations.removeFirst();
                deleted = true;
            }
            else
            {
                // Stopping at the first kept entry relies on the list being in time order.
                break;
            }
        }
        return deleted;
    }

    @Override
    public GLinkedList<GLocation> getLocationsRaw()
    {
        return _locations;
    }

    @Override
    public GLinkedList<GLocation> getNewLocationsRaw()
    {
        return _newLocations;
    }

    @Override
    public void setLocations(GLinkedList<GLocation> locations)
    {
        // _lastTime is not reset, so later add calls still compare against the old last time.
        _locations = locations;
    }

    @Override
    public void setNewLocations(GLinkedList<GLocation> locations)
    {
        _newLocations = locations;
    }

    @Override
    public void setSource(int source)
    {
        _source = source;
    }

    @Override
    public int getSource()
    {
        return _source;
    }

    @Override
    public void setDistance(int distance)
    {
        _distance = distance;
    }

    @Override
    public void calculateDistance()
    {
        int size = _locations.size();
        // With fewer than two locations, _distance keeps its previous value.
        if (size >= 2)
        {
            // Sum the distances between consecutive points.
            float distance = 0.0f;
            Enumeration<GLocation> iter = _locations.elements();
            GLocation prevLocation = iter.nextElement();
            while (iter.hasMoreElements())
            {
                GLocation location = iter.nextElement();
                distance += location.distanceTo(prevLocation);
                prevLocation = location;
            }
            // The float sum is truncated, so a total of 12.9 is stored as 12.
            _distance = (int)distance;
        }
    }

    @Override
    public void encode(GPrimitive encoder, int encodeType)
    {
        // Allocate primitive for locations.
        GPrimitive locationsEncoder = new Primitive(1);

        // Encode all locations.
        Enumeration<GLocation> iter = _locations.elements();
        while (iter.hasMoreElements())
        {
            // Every stored location must implement GLocationPrivate, or the cast throws.
            GLocationPrivate location = (GLocationPrivate)iter.nextElement();
            GPrimitive locationEncoder = new Primitive(2);
            location.encode(locationEncoder, encodeType);
            locationsEncoder.put(locationEncoder);
        }

        // Add array to primitive.
        encoder.put(Helpers.staticString("locs"), locationsEncoder);
    }

    @Override
    public void decode(GPrimitive decoder)
    {
        // Extract locations array.
        GPrimitive locationsDecoder = decoder.get(Helpers.staticString("locs"));
        // A missing "locs" entry leaves the list unchanged.
        if (locationsDecoder != null)
        {
            // Extract array size.
            int locationsCount = locationsDecoder.size();
            for (int locationIndex = 0; locationIndex < locationsCount; locationIndex++)
            {
                // Extract location primitive.
                GPrimitive locationDecoder = locationsDecoder.get(locationIndex);

                // Create location object, decode it, and add it to the end of the list.
                GLocationPrivate location = new Location();
                location.decode(locationDecoder);
                // Decoded locations are appended after any existing ones, and _lastTime is not
                // updated.
                _locations.addLast(location);
            }
        }
    }

    private GLinkedList<GLocation>  _locations = new GLinkedList<GLocation>();
    private GLinkedList<GLocation>  _newLocations;
    /**
     * Starts at 0, so add accepts only locations whose time is zero or later until a newer time is
     * recorded.
     */
    private long                    _lastTime;
    private int                     _source;
    private int                     _distance;

    public static final int                 DISTANCE_UNKNOWN    = 0;
}
