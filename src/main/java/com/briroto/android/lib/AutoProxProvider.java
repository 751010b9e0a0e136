package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * All of the proximity tracking done for automatic being-there status updates.
 */
class AutoProxProvider implements GProximityProvider
{
	
	/** Constants. */
    
    /** Interval in milliseconds between watchdog arrival checks. */
    public static final long WATCHDOG_INTERVAL = 5 * 1000;
	
	/** Helper class for implementing the watchdog timer. */
    private static class WatchdogTimer implements Runnable {
	    
	    /** AutoProxProvider class that spawned this timer. */
	    private AutoProxProvider _proxProvider;
	    
	    /**
	     * Create an instance of watchdog timer to capture state.
	     */
	    public WatchdogTimer(AutoProxProvider proxProvider) {
	        _proxProvider = proxProvider;
	    }
	    
	    @Override
	    public void run() {
	        long now = Concurrent.getTime();
	        _proxProvider.checkForArrival(now);
	        // Rescheduling comes after the check. If stopTimer ran during checkForArrival, for
	        // example from a listener, the field is null and no further tick is posted.
	        _proxProvider.resetTimer();
	    }
	}
	
    /** Listener to pass proximity events to. */
    private GProximityListener _proximityListener;
    
    /** Handle to class responsible for posting and canceling timers. */
    private GHandler _handler;
    
    /** Watchdog timer that periodically checks for arrival. */
    private Runnable _watchdogTimer;
	
	/** All of the regions to monitor for auto-proximity. */
	private GVector<GRegion> _regions;
	
	/** Most recent location update received. */
	private GLocation _location;
	
	
	/** GProximityProvider Interface. */
	
	@Override
    public void setProximityListener(GProximityListener listener) {
		_proximityListener = listener;
	}
	
	@Override
	public void locationChanged(GLocation location) {
		// A null location is stored too, so later startMonitoring calls skip the immediate check
		// until a real fix arrives.
		_location = location;
		if (_location != null) {
			processNotifyOnArrival(_location);
		}
	}
	
	@Override
	public void startMonitoring(GRegion region)
	{
	    // Start tracking the new region.
		_regions.addElement(region);
		
		// Give the region a chance to figure out where it is.
		if (_location != null) {
			processNotifyOnArrival(_location);
		}
		
		// In order to generate updates, we need to make sure our tick is being called.
		if (_regions.size() > 0) {
			startTimer();
		}
	}
	
	@Override
	public void startMonitoring(GArray<GRegion> regions)
	{
	    // Start tracking the new regions.
	    for (int ii=0, count=regions.length(); ii<count; ++ii) {
	        GRegion region = regions.at(ii);
	        _regions.addElement(region);
	    }
	    
        // Give the regions a chance to figure out where they are.
        if (_location != null) {
            processNotifyOnArrival(_location);
        }
        
        // In order to generate updates, we need to make sure our tick is being called.
        if (_regions.size() > 0) {
            startTimer();
        }
	}
	
	@Override
	public void stopMonitoring(GRegion region)
	{
		// The timer keeps running until the last region is removed.
		_regions.removeElement(region);
		if (_regions.size() == 0) {
			stopTimer();
		}
	}
	
	@Override
	public GArray<GRegion> detachRegions()
	{
	    // Stop any requests for updates.
	    stopTimer();
	    
	    // Detach region list from the service. Return the current
	    // regions being tracked and replace with new list.
	    GVector<GRegion> regions = _regions;
	    // The caller takes over the old list together with each region's tracked state. Monitoring
	    // restarts only through startMonitoring.
	    _regions = new GVector<GRegion>();
	    
	    return regions;
	}

	/**
	 * Process the given location and notify listeners if they have
	 * arrived.
	 */
	private boolean processNotifyOnArrival(GLocation location)
	{
		// Update the latest distance to the region using the new location.
		long timestamp = Concurrent.getTime();
		for (int ii=0, count=_regions.size(); ii<count; ++ii)
		{
			// Every monitored region must be a Region, or the cast throws.
			Region region = (Region) _regions.elementAt(ii);
		    
		    // Pad the distance by the horizontal accuracy when known.
		    region._curDistMeters = location.distanceTo(region);
            // Example: 80 m away with 15 m accuracy counts as 95 m, so accuracy never makes the
            // user seem closer.
            if (location.hasHAccuracy()) {
		        region._curDistMeters += location.getHAccuracy();
            }

		    // Check for proximity.
		    if (region._curDistMeters < region._minDistMeters)
		    {
		        region._minDistMeters = region._curDistMeters;
		        // The deadline moves only on a new closest approach. Once proximity is satisfied,
		        // it moves only while it is more than 20 s away. Example: 100 m gives 20000 + 1000
		        // * 80 = 100000 ms from now.
		        if (region._autoExpireTime - timestamp > 20000 || 
		            !region._proximitySatisfied)
		        {
		            // Allow time to cover the remaining distance at 1.25 m/s, plus 20 seconds.
		            region._autoExpireTime = timestamp + 20000 + 1000 * (long) (region._minDistMeters / 1.25);
		        }
		    }
		}

		// See if any regions have expired.
		return checkForArrival(timestamp);
	}
	
	/**
	 * Process current region state and determine if we've arrived.
	 */
	public boolean checkForArrival(long timestamp)
	{
	    boolean result = false;
	    int ii, count;
	    
	    // Check for arrival.
	    GVector<GRegion> regionList = null;
	    for (ii=0, count=_regions.size(); ii<count; ++ii)
	    {
	        Region region = (Region) _regions.elementAt(ii);
            // If the user hasn't proven that they are close enough yet then check for it
            // now by looking back in time a certain amount. Eight steps run from
            // 1000 meters for 5 minutes down to 50 meters with no wait.
            if (!region._proximitySatisfied)
            {
                // The radii are nested, so being inside an inner radius also keeps the outer
                // timers running. A start time of 0 means unset.
                for (int jj=0; jj<8; ++jj)
                {
                    // jj=0 gives 300000 ms at 1000 m; jj=3 gives about 171428 ms at about 592.9 m;
                    // jj=7 truncates to 0 ms at about 50 m.
                    long segmentDuration = (long) (300000.0f - (jj * 42857.145f));
                    float segmentDistance = 1000.0f - (jj * 135.71428f);
                    if (region._curDistMeters <= segmentDistance)
                    {
                        // Inside this segment, mark the start time if we haven't already.
                        if (0 == region._proximityStartTimes[jj])
                        {
                            region._proximityStartTimes[jj] = timestamp;
                        }
                        if (timestamp - region._proximityStartTimes[jj] >= segmentDuration)
                        {
                            region._proximitySatisfied = true;
                            break;
                        }
                    }
                    else
                    {
                        // Outside this segment. Reset start time to zero.
                        region._proximityStartTimes[jj] = 0;
                    }
                }
            }
            
            // Go ahead and add to the list notification if we should.
            if (region._proximitySatisfied &&
                (region._autoExpireTime <= timestamp ||
                 region._curDistMeters >= region._minDistMeters + 500.0f))
            {
                // Arrival requires satisfied proximity and then either an expired deadline or
                // moving 500 m beyond the closest approach. Regions stay monitored, so they are
                // reported again on every later check while this holds.
                region._arrived = true;
                result = true;
                if (regionList == null) {
                    regionList = new GVector<GRegion>();
                }
                regionList.addElement(region);
            }
	    }
	    
	    // Send notification for appropriate regions.
	    if (regionList != null) {
		    for (ii=0, count=regionList.size(); ii<count; ++ii) {
		        GRegion region = regionList.elementAt(ii);
		        if (_proximityListener != null) {
		            _proximityListener.regionEntered(region);
		        }
		    }
	    }
	    
	    return result;
	}
	
	/** Start the watchdog timer if it isn't running. */
	private void startTimer()
	{
        // Only one timer is ever pending. Repeated calls while it runs do nothing.
        if (_watchdogTimer == null) {
            _watchdogTimer = new WatchdogTimer(Helpers.wrapThis(this));
            _handler.postDelayed(_watchdogTimer, WATCHDOG_INTERVAL);
        }
	}
	
	/** Cancel the timer if it is running. */
	private void stopTimer()
    {
	    if (_watchdogTimer != null) {
	        _handler.cancel(_watchdogTimer);
	        _watchdogTimer = null;
	    }
	}
	
	/** Schedule the next watchdog tick if the timer is running. */
	public void resetTimer()
    {
        if (_watchdogTimer != null) {
            _handler.postDelayed(_watchdogTimer, WATCHDOG_INTERVAL);
        }
	}
	
	/**
	 * The handler must be non-null. The timer starts only when a region is first added.
	 */
	public AutoProxProvider(GHandler handler) {
		_handler = handler;
		
		_regions = new GVector<GRegion>();
	}
}
