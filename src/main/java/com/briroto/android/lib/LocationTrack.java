package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GLinkedList;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Private implementation of GTrack interface.
 */
public class LocationTrack implements GTrackPrivate {

    /**
     * The add method keeps this list in time order, oldest first, which is what lets trim stop at
     * the first location it keeps. The addCore, setLocations and decode methods bypass that check.
     */
    public GLinkedList<GLocation> locations = new GLinkedList<GLocation>();
    /**
     * Null until merge or setNewLocations runs. After a merge it is the other track's own list,
     * not a copy.
     */
    public GLinkedList<GLocation> newLocations;
    /**
     * Time of the newest location accepted by add. Starting at 0 lets the first location with a
     * non-negative time through.
     */
    public long lastTime = 0;
    public int source = SOURCE_DEFAULT;
    public int distance = 0;

    public LocationTrack() {
    }

    /**
     * Create a location track with the specified source.
     * 
     * @param source The source of the data in this track.
     */
    public LocationTrack(int source) {
        this.source = source;
    }

    public static final int SOURCE_DEFAULT = 0;

    /**
     * Grab the source for this track.
     * 
     * @return {@link #SOURCE_DEFAULT} unless otherwise specified.
     */
    @Override
    public int getSource() {
        return source;
    }

    /**
     * Set the source for this track.
     * 
     * @param source The source for the locations in this track.
     */
    @Override
    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Add a location to this track. The location must not be older than the last one added,
     * and the locationAge parameter must be positive.
     * 
     * @param loc          Location that we are attempting to append to the list.
     * @param locationAge  Age in which a location may remain in the list.
     * @return true if location was added as a new entry. false if it was ignored.
     */
    @Override
    public boolean add(GLocation loc, long locationAge) {
        // A non-positive age rejects the location outright.
        if (locationAge <= 0) {
            return false;
        }

        long locTime = loc.getTime();
        // The comparison is strict, so a location with the same time as the last one is still
        // accepted.
        if (locTime < lastTime) {
            return false;
        }

        lastTime = locTime;

        // Add the location into the queue
        locations.addLast(loc);
        return true;
    }

    /**
     * Trim the locations that are older than the threshold specified.
     * 
     * @param  now             The current time to check locations against.
     * @param  clear           Whether to remove every location that is not newer than now.
     * @param  locationAge     The age that a location may be relative to now.
     * @return true if there was a successful trim, false otherwise.
     */
    @Override
    public boolean trim(long now, boolean clear, long locationAge) {
        boolean trimmed = false;

        // Go through the queue removing locations on-demand
        while (!locations.isEmpty()) {
            long ts = locations.getFirst().getTime();
            // For example, with now=10000 and locationAge=5000, a location at 4000 (age 6000) is
            // removed, while one at 6000 (age 4000) is kept and ends the loop. With clear set,
            // every location at or before now goes, but ones newer than now get -1 and stay.
            long age = (now >= ts) ? now - ts : -1; // -1 for locations newer than now
            if (age >= (clear ? 0 : locationAge)) { // If we're clearing then the limit is zero, otherwise locationAge limits
                locations.removeFirst();
                trimmed = true; // Update so we can be notified of removal
            } else {
                // The remaining locations are within the limit
                break;
            }
        }

        return trimmed;
    }

    /**
     * Add a location directly to the core location list.
     * 
     * @param l Location object to add directly to the core list. 
     */
    @Override
    public void addCore(GLocation l) {
        // Skips the age and ordering checks and leaves lastTime unchanged.
        locations.addLast(l);
    }

    /**
     * Locations contained within this list.
     * 
     * @return List of locations
     */
    @Override
    public GList<GLocation> getLocations() {
        return locations;
    }

    /**
     * Locations contained within this list.
     * 
     * @return List of locations
     */
    @Override
    public GLinkedList<GLocation> getLocationsRaw() {
        return locations;
    }

    /**
     * Set the locations for this track.
     * @param locations the list of locations to use for this track.
     */
    @Override
    public void setLocations(GLinkedList<GLocation> locations) {
        // The lastTime value is not reset, so add still compares against the previous track's
        // newest time.
        this.locations = locations;
    }

    /**
     * Calculate the distance represented by this locations in this track.
     */
    @Override
    public void calculateDistance() {
        // With fewer than two locations the stored distance is left as it was, not reset to 0.
        if (locations.size() >= 2) {
            GLocation last = null;
            float distance = 0;
            Enumeration<GLocation> each = locations.elements();
            while (each.hasMoreElements()) {
                GLocation curr = each.nextElement();
                if (null != last) {
                    // Sums the legs between consecutive points as a float and truncates to int
                    // only once, after the loop.
                    distance += curr.distanceTo(last);
                }
                last = curr;
            }
            this.distance = (int)distance;
        }
    }

    /**
     * Grab the estimate distance covered by this track.
     *
     * @return The distance.
     */
    @Override
    public int getDistance() {
        return distance;
    }

    /**
     * Set the appropriate distance for this track.
     *
     * @param distance The distance covered by the locations in this track.
     */
    @Override
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Places the location track contents onto the given primitive.
     * 
     * @param output The primitive to which the location list
     *               will be serialized.
     */
    @Override
    public void encode(GPrimitive output, int mode) {
        GPrimitive locsArray = new Primitive(1);
        Enumeration<GLocation> each = locations.elements();
        while (each.hasMoreElements()) {
            GLocation l = each.nextElement();
            GPrimitive locPrim = new Primitive(2);
            ((GLocationPrivate)l).encode(locPrim, mode);
            locsArray.put(locPrim);
        }
        output.put(Helpers.staticString("locs"), locsArray);
    }

    /**
     * Retrieves this object's content from the provided
     * primitive.
     * 
     * @param dict the primitive with the complete object
     *             contents.
     */
    @Override
    public void decode(GPrimitive dict) {
        // Copy all data from primitive
        GPrimitive locsArray = dict.get(Helpers.staticString("locs"));
        if (null != locsArray) {
            // Appends to whatever is already in the track without updating lastTime. A missing
            // "locs" entry leaves the track unchanged.
            for (int i = 0, size = locsArray.size(); i < size; ++i) {
                GPrimitive locPrim = locsArray.get(i);
                Location l = new Location();
                l.decode(locPrim);
                locations.addLast(l);
            }
        }
    }

    /**
     * Number of locations stored within this track.
     * 
     * @return Total number of locations in the track.
     */
    @Override
    public int length() {
        return locations.size();
    }

    /**
     * Merge this track with the provided track.
     * 
     * @param track The track to merge with.
     */
    @Override
    public void merge(GTrack track, long locationAge) {
        // Grab the new locations
        newLocations = ((LocationTrack)track).getLocationsRaw();

        // Add each location into our track
        Enumeration<GLocation> each = newLocations.elements();
        while (each.hasMoreElements()) {
            GLocation loc = each.nextElement();
            // Each location goes through add, so ones older than lastTime are dropped here, yet
            // newLocations still lists them.
            add(loc, locationAge);
        }
    }

    /**
     * Retrieves the new locations that were merged into this track.
     * 
     * @return A list of the locations taken from the last merged track.
     */
    @Override
    public GList<GLocation> getNewLocations() {
        // Null if no merge has happened yet.
        return newLocations;
    }

    /**
     * Retrieves the new locations that were merged into this track.
     * 
     * @return A list of the locations taken from the last merged track.
     */
    @Override
    public GLinkedList<GLocation> getNewLocationsRaw() {
        return newLocations;
    }

    /**
     * Set the new locations of this track.
     * @param locations the new locations.
     */
    @Override
    public void setNewLocations(GLinkedList<GLocation> locations) {
        newLocations = locations;
    }
}
