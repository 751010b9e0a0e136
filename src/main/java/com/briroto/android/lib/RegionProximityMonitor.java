package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;
import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Tracks a list of regions, rechecks them every CHECK_DELAY_MS on the handler and on each location
 * update, and tells the listener when a region counts as entered.
 */
public class RegionProximityMonitor implements GProximityProvider
{
    public RegionProximityMonitor(GHandler handler)
    {
        // Store off references
        _handler = handler;

        // Create regions list
        _regions = new GVector<GRegion>();
    }

    /**
     * A region turns inside once its maxRange has stayed within one slot's range for that slot's
     * whole period. It is reported once it is inside and either expireTime has passed or it has
     * drifted 500 m past its closest point. Returns true if any region was reported.
     */
    public boolean checkRegions(long now)
    {
        // Iterate over all regions
        int count = _regions.size();
        boolean regionEntered = false;
        GVector<GRegion> entered = null;
        for (int ii=0; ii<count; ++ii)
        {
            // Grab region
            RegionData region = (RegionData)_regions.elementAt(ii);

            // Update slot history
            if (!region.m_inside)
            {
                // Each slot pairs a trigger range with the time the range must be held;
                // the closer the range, the shorter the required period
                for (int jj = 0; jj < 8; ++jj)
                {
                    // Leaving a slot's range zeroes that slot's start time, so its period must be
                    // held without a break.
                    float slot = jj;
                    // Worked values: slot 0 needs 300000 ms (5 min). Slot 1 needs 257142 ms. Slot
                    // 7 gives about -0.015, which the cast truncates to 0 ms.
                    long desired = (long)(300000.0F - 42857.145F * slot);
                    // Worked values: slot 0 is 1000 m, slot 1 is about 864.3 m and slot 7 is about
                    // 50 m. Within about 50 m, the region turns inside on the first check.
                    float range = 1000.0F - slot * 135.71428F;
                    long[] slots = region.m_slots;

                    // Are we within this slot's trigger range?
                    if (region.m_distance <= range)
                    {
                        // If we have not gotten an update recently, create new one
                        if (0 == slots[jj])
                        {
                            // A zero start time means the slot is not timing yet, so the first
                            // check inside the range starts the clock.
                            slots[jj] = now;
                        }

                        // See if we hit our desired period
                        long period = now - slots[jj];
                        // With a desired period of 0 ms, slot 7 passes this test on the same check
                        // that started its clock.
                        if (period >= desired)
                        {
                            // Update state
                            region.m_inside = true;
                            // The remaining closer slots are not visited on this pass and keep
                            // their start times.
                            break;
                        }
                    }
                    else
                    {
                        // Clear trigger period
                        slots[jj] = 0;
                    }
                }
            }

            // Check if we have timed out or moved well away from our closest point
            if ((region.m_inside) && ((region.m_expire_time <= now) || (region.m_distance >= (region.m_acc + 500.0F))))
            {
                // Lock region and add it to our return list
                region.m_locked = true;
                // Reached only when inside and either expired or far away. For example, a closest
                // point of 120 m and a current range of 620 m or more qualifies.
                regionEntered = true;
                if (null == entered)
                {
                    entered = new GVector<GRegion>();
                }
                // Entered regions are collected first and reported after the walk. A listener that
                // changes _regions, for example through stopMonitoring, then cannot disturb the
                // indexed walk over the cached count.
                entered.addElement(region);
            }
        }

        // If we have regions which have been entered, notify listener
        if (null != entered)
        {
            // Walk entered array and raise regionEntered for each
            int len = entered.size();
            // Walks the separate entered list, not _regions.
            for (int ii=0; ii<len; ++ii)
            {
                // Grab region
                GRegion region = entered.elementAt(ii);

                // Notify listener
                if (null != _listener)
                {
                    _listener.regionEntered(region);
                }
            }
        }

        // Return whether we notified listener at all
        return regionEntered;
    }

    /**
     * Stops polling first, then hands the current list to the caller and leaves an empty list in
     * its place.
     */
    @Override
    public GArray<GRegion> detachRegions()
    {
        // First off, stop our updates
        stopChecking();

        // Grab existing regions and create list
        GVector<GRegion> regions = _regions;
        _regions = new GVector<GRegion>();
        return regions;
    }

    /**
     * Does nothing once stopChecking has cleared the pending runnable, so a stopped monitor is not
     * re-armed.
     */
    public void scheduleCheck()
    {
        // Post the pending check again if we have one
        if (null != _pendingCheck)
        {
            _handler.postDelayed(_pendingCheck, CHECK_DELAY_MS);
        }
    }

    /**
     * Calling this again while a check is pending posts nothing further.
     */
    public final void startChecking()
    {
        // Only start one
        if (null == _pendingCheck)
        {
            // Create new runnable for this
            RegionProximityMonitor self = Helpers.wrapThis(this);
            TaskDispatcher dispatcher = new TaskDispatcher(11);
            dispatcher.target = self;
            _pendingCheck = dispatcher;

            // Setup it up to be bumped
            _handler.postDelayed(dispatcher, CHECK_DELAY_MS);
        }
    }

    public final void stopChecking()
    {
        // Check if we have a runnable
        if (null != _pendingCheck)
        {
            // Cancel it
            _handler.cancel(_pendingCheck);
            // Clearing the field lets a later startChecking create and post a fresh runnable.
            _pendingCheck = null;
        }
    }

    /**
     * Called by the client when the client's location changes. Client should check the
     * registered regions whenever the client's location changes.
     *
     * @param location The client's current location, or null if none can be determined.
     */
    @Override
    public void locationChanged(GLocation location)
    {
        // A null location is stored as well, so later startMonitoring calls do not seed distances
        // from an older fix.
        _lastLocation = location;
        if (null != location)
        {
            updateDistances(location);
        }
    }

    /**
     * Provides (or clears) a listener that will be notified when a region has been entered.
     *
     * @param listener The listener to receive the entered event.
     */
    @Override
    public void setProximityListener(GProximityListener listener)
    {
        _listener = listener;
    }

    /**
     * Starts monitoring a number of areas for the client.
     *
     * @param regions The regions to monitor. Will monitor existing as well.
     */
    @Override
    public void startMonitoring(GArray<GRegion> regions)
    {
        // Iterate list and add each in
        int count = regions.length();
        // Regions are appended as given. Duplicates are not filtered.
        for (int ii=0; ii<count; ++ii)
        {
            // Grab region
            GRegion region = regions.at(ii);

            // Add it in
            _regions.addElement(region);
        }

        // If we have a location to seed with then go ahead and calculate distances for all regions.
        if (null != _lastLocation)
        {
            // Seeding from the last fix means new regions get a distance and expiry without
            // waiting for the next location update.
            updateDistances(_lastLocation);
        }

        // If we have regions then start monitoring for location updates.
        if (_regions.size() > 0)
        {
            // Polling starts only when at least one region is listed.
            startChecking();
        }
    }

    /**
     * Stops monitoring a specific area for the client.
     *
     * @param region The region to stop monitoring.
     */
    @Override
    public void stopMonitoring(GRegion region)
    {
        // Removing the last region stops polling.
        _regions.removeElement(region);
        if (0 == _regions.size())
        {
            stopChecking();
        }
    }

    /**
     * Starts monitoring a specific area for the client.
     *
     * @param region The region to monitor.
     */
    @Override
    public void startMonitoring(GRegion region)
    {
        // Check region and add it in
        _regions.addElement(region);

        // If we have a location to seed with then go ahead and calculate distances for all regions.
        if (null != _lastLocation)
        {
            updateDistances(_lastLocation);
        }

        // Start our updates
        if (_regions.size() > 0)
        {
            startChecking();
        }
    }

    /**
     * Helper method to update all distances to the client.
     *
     * @param location The location from which all distances should be calculated.
     */
    public final boolean updateDistances(GLocation location)
    {
        // Grab time
        long now = Concurrent.getTime();

        // Walk all regions
        int count = _regions.size();
        // maxRange always takes the latest distance, while minAccuracy keeps the smallest distance
        // seen so far.
        for (int ii=0; ii<count; ++ii)
        {
            // Grab region and calculate distance
            RegionData region = (RegionData)_regions.elementAt(ii);

            // Grab distance to the region
            float distance = location.distanceTo(region);

            // If we have accuracy value add it in
            if (location.hasHAccuracy())
            {
                // Adding the horizontal accuracy gives the farthest possible distance. For
                // example, 40 m plus 25 m accuracy gives 65 m.
                distance += location.getHAccuracy();
            }

            // Update if we have decreased
            region.m_distance = distance;
            if (distance < region.m_acc)
            {
                // Remember closest distance
                region.m_acc = distance;
                // The expiry is recomputed while the region is not yet inside, or while more than
                // 20 s remain. Once inside with 20 s or less left, coming closer no longer pushes
                // the expiry back.
                if ((region.m_expire_time - now) > 20000 || !region.m_inside)
                {
                    // Calculate new expired time assuming 1.25 meters per second
                    region.m_expire_time = ((long)(distance / 1.25) * 1000) + now + 20000;
                }
            }
        }

        // Return whether we hit the condition
        return checkRegions(now);
    }

    public GHandler _handler;
    public GProximityListener _listener;
    public GVector<GRegion> _regions;
    public GLocation _lastLocation;
    public Runnable _pendingCheck;

    /**
     * Delay between polled checks, in milliseconds.
     */
    public static final long CHECK_DELAY_MS     = 5000;
}
