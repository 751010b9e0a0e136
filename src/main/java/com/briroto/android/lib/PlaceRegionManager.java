package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Watches added places as regions and forwards a place to the listener once its region is judged
 * inside. start must run first, since it creates both tables.
 */
public class PlaceRegionManager implements PlaceManager
{
    public GBriroto                      briroto;
    public GHandler                      handler;
    public Runnable                      refreshRunnable;
    public GLocationManagerPrivate       locationManager;
    public GLocation                     lastLocation;
    public PlaceListener                 listener;
    public GHashtable<String, GPlace>    places;
    public GHashtable<String, GRegion>   regions;
    public CacheClearListener            brirotoListener;

    public long minimumRadius = 25;
    public long stepRadius = 25;
    public long minimumRadiusTimer = 120000;

    public static final long REFRESH_DELAY_MS = 5000;

    public void refreshLocation()
    {
        this.lastLocation = this.locationManager.getLocation();
        
        if (null != this.lastLocation)
        {
            onLocationUpdate(this.lastLocation);
        }
    }
    
    /**
     * Re-posts itself only while refreshRunnable is set. removeRegion clears it when the last
     * region goes, which ends the polling loop.
     */
    public void rescheduleRefresh()
    {
        if (null != this.refreshRunnable)
        {
            this.handler.postDelayed(this.refreshRunnable, REFRESH_DELAY_MS);
        }
    }
    
    /**
     * Each region has 8 slices. Slice ii needs maxRange >= minimumRadius + stepRadius*ii, held for
     * minimumRadiusTimer*(1 - ii/7). With defaults: slice 0 is 25 held 120000, slice 7 is 200 held
     * 0, so a maxRange of 200 marks inside on the first check.
     */
    public void checkRegionTimers( final long current )
    {
        // See if any of those that have had a fix tested against them have been sitting around long enough
        final Enumeration<String> regionKeys = regions.keys();
        
        GVector<RegionData> triggered = null;

        while (regionKeys.hasMoreElements())
        {
            final String    key = regionKeys.nextElement();
            // Every value in regions is a RegionData, since addRegion only stores those.
            final RegionData region    = (RegionData)regions.get( key );

            // If listening for leave, don't test for entered
            if (!region.m_inside)
            {
                // Check each time to the radius
                final int slices = 8;
                for (int ii = 0; ii < slices; ++ii)
                {
                    // Compute timer at this level
                    float timer   = (float)this.minimumRadiusTimer - ((float)this.minimumRadiusTimer / ((float)slices - 1f)) * (float)ii;
                    
                    // Compute radius at this level
                    float radius  = (float)(this.minimumRadius + this.stepRadius * ii);

                    // Check if this one fits
                    if (region.m_distance >= radius)
                    {
                        // Check if timer needs reset
                        if (0 == region.m_slots[ii])
                        {
                            // Change has occurred, reset time
                            region.m_slots[ii] = current;
                        }
                        
                        // See if timer has elapsed
                        if ((current - region.m_slots[ii]) >= (long)timer)
                        {
                            // Nothing shown resets inside, so an inside region is forwarded again
                            // on every later check.
                            region.m_inside = true;
                            // The first slice whose time has run out decides; later slices are not
                            // touched.
                            break;
                        }
                    }
                    else
                    {
                        // Region was not within range at this timer's radius, reset
                        region.m_slots[ii] = 0;
                    }
                }
            }
            
            // See if notification needs to go out
            if (region.m_inside)
            {
                // Notifications wait until the enumeration finishes, so a listener that changes
                // the tables cannot do so mid-walk.
                if (triggered == null)
                {
                    triggered = new GVector<RegionData>();
                }
                triggered.addElement( region );
            }
        }
        
        // Send out all of the notifications
        if (null != triggered)
        {
            for (int ii = 0, size = triggered.size(); ii < size; ++ii)
            {
                notifyPlaceForRegion( (GRegion)triggered.elementAt(ii) );
            }
        }
    }

    // Removes the region without firing the callback
    public final void removeRegion( final GRegion region )
    {
        // A null region, as from removePlace finding no match, is ignored.
        if (null != region)
        {
            this.regions.remove( region.getId() );
            this.places.remove( region.getId() );

            // When the last region goes, location updates and polling stop; addRegion restarts
            // both.
            if (0 == this.regions.size())
            {
                this.locationManager.stopLocation( false );

                if (null != this.refreshRunnable)
                {
                    this.handler.cancel( this.refreshRunnable );
                    this.refreshRunnable = null;
                }
            }
        }
    }

    public void forwardPlace(final GPlace place)
    {
        if (listener != null)
        {
            listener.onPlaceReceived(place);
        }
    }

    public final void addRegion( GPlace place )
    {
        // Create region region and add it
        final String    key    = "region:" + place.getLatitude() + "," + place.getLongitude();
        // The key joins latitude and longitude with a comma, so places at equal coordinates
        // share one entry and the later place replaces the earlier.
        final RegionData region = new RegionData(place.getLatitude(),
            place.getLongitude(),
            25.0,
            3.0,
            key);
        // Starts below every slice radius, so no slice can fire before a real fix is measured.
        region.m_distance = 0;

        // Add the region to both lookup tables
        this.places.put( key, place );
        this.regions.put( key, region );
        
        // When first one is added, begin listening to location manager
        if (1 == this.regions.size())
        {
            this.locationManager.startLocation();
        }
        
        // Start by setting initial region states, otherwise will require event driven work to happen
        if (null != this.lastLocation)
        {
            onLocationUpdate(this.lastLocation);
        }
        
        // Need to attempt to trigger when queried state doesn't change
        if (null == this.refreshRunnable)
        {
            TaskDispatcher dispatcher = new TaskDispatcher(3);
            dispatcher.target = Helpers.wrapThis(this);
            this.refreshRunnable = dispatcher;
            this.handler.postDelayed(this.refreshRunnable, REFRESH_DELAY_MS);
        }
    }

    @Override
    public void setConfig( final GPrimitive config )
    {
        // Keys that are absent keep their current values.
        if (config.hasKey( CoreFactory.createString("profile") ))
        {
            final GPrimitive profile = config.get(CoreFactory.createString("profile"));
            if (profile.hasKey( CoreFactory.createString("minimum_radius") ))
            {
                this.minimumRadius = profile.getLong(CoreFactory.createString("minimum_radius"));
            }

            if (profile.hasKey( CoreFactory.createString("step_radius") ))
            {
                this.stepRadius = profile.getLong(CoreFactory.createString("step_radius"));
            }

            if (profile.hasKey( CoreFactory.createString("minimum_radius_timer") ))
            {
                this.minimumRadiusTimer = profile.getLong(CoreFactory.createString("minimum_radius_timer"));
            }
        }
    }

    @Override
    public void start(final GBriroto briroto)
    {
        // Create storage
        this.places  = new GHashtable<String, GPlace>();
        this.regions = new GHashtable<String, GRegion>();
        this.briroto = briroto;
        this.handler = briroto.getHandler();
        this.locationManager = (GLocationManagerPrivate)briroto.getLocationManager();

        // Observe Briroto events
        this.brirotoListener = new CacheClearListener();
        this.brirotoListener.m_briroto = this.briroto;
        this.brirotoListener.m_cache = Helpers.wrapThis(this);
        this.briroto.addListener( Helpers.wrapThis(this.brirotoListener) );
    }

    @Override
    public void stop()
    {
        // Finish cleaning values from table (will need to restart behaviors)
        clearPlaces();

        // Stop listening to Briroto events
        this.places  = null;
        this.regions = null;
        this.brirotoListener.m_briroto.removeListener(Helpers.wrapThis(this.brirotoListener));
        this.brirotoListener = null;
        this.briroto = null;
    }

    @Override
    public void removePlace(final GPlace place)
    {
        if (null == place)
        {
            return;
        }

        // Compare using coordinates
        GRegion foundRegion = null;
        final Enumeration<String> keyIter = this.places.keys();
        while (keyIter.hasMoreElements())
        {
            final String key   = keyIter.nextElement();
            final GPlace test = this.places.get( key );
            
            // Coordinates must match exactly as doubles; the first match wins.
            if ((test.getLatitude() == place.getLatitude()) && (test.getLongitude() == place.getLongitude()))
            {
                foundRegion = this.regions.get( key );
                break;
            }
        }
        
        removeRegion( foundRegion );
    }

    @Override
    public void addPlace(final GPlace place)
    {
        if (null == place)
        {
            return;
        }

        addRegion( place );
    }

    @Override
    public void clearPlaces()
    {
        // Remove each region by key
        final Enumeration<String> keyIter = this.regions.keys();
        while (keyIter.hasMoreElements())
        {
            final String key = keyIter.nextElement();
            removeRegion( this.regions.get(key) );
        }
    }

    public void notifyPlaceForRegion( final GRegion region )
    {
        if (null != region)
        {
            final GPlace    place  = this.places.get( region.getId() );

            if (null != place)
            {
                forwardPlace(place);
            }
        }
    }

    public void onLocationUpdate(final GLocation location)
    {
        // The timestamp is taken once, so every region in this pass is compared against the same
        // time.
        final long current = Concurrent.getTime();
        
        // Directly work with the location fix and registered regions
        final Enumeration<String> regionKeys = this.regions.keys();
        while (regionKeys.hasMoreElements())
        {
            final String    key    = regionKeys.nextElement();
            final RegionData region = (RegionData)this.regions.get( key );

            // Accuracy is subtracted, so maxRange is the distance minus the accuracy and can go
            // below zero.
            region.m_distance = location.distanceTo( region );
            if (location.hasHAccuracy())
            {
                region.m_distance -= location.getHAccuracy();
            }
            
            // Track the largest distance seen
            if (region.m_distance > region.m_bearing)
            {
                region.m_bearing = region.m_distance;
            }
        }

        // This call will transition listeners from the outside to the inside region
        checkRegionTimers(current);
    }

    @Override
    public void addPlaceListener(PlaceListener listener)
    {
        this.listener = listener;
    }
}
