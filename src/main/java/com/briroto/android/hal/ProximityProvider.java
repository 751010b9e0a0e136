/*
 * Watches geographic regions with Android proximity alerts and reports entries and exits to one
 * GProximityListener. Each monitored region gets its own broadcast action, PendingIntent and
 * ProximityReceiver, kept together in _regions so stopMonitoring can undo all three. When location
 * permission is missing, regions wait in _pendingRegions while a PermissionTimer posted on
 * _handler re-checks every 15 seconds and starts them once permission is granted. locationChanged
 * does nothing, because proximity changes arrive by broadcast instead.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;

import java.util.Enumeration;

class ProximityProvider
    implements GProximityProvider
{
    /**
     * Prefix of every per-region action; onReceive checks it before forwarding an event.
     */
    private static final String PROXIMITY_INTENT = "com.briroto.android.hal.proximity.REGION";

    public ProximityProvider(Context context)
    {
        _context = context;
        _locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        _regions = new GHashtable<GRegion, ProximityReceiver>();
        // new Handler() binds to the constructing thread's Looper, so that thread must have one,
        // and the permission timer runs there.
        _handler = new Handler();
    }

    // GProximityProvider Methods
    @Override
    public void setProximityListener(GProximityListener proximityListener)
    {
        _proximityListener = proximityListener;
    }

    @Override
    public void startMonitoring(GRegion region)
    {
        // Regions already tracked are skipped; pending regions are not in _regions, so they reach
        // the permission branch again and are deduplicated there.
        if (!_regions.contains(region))
        {
            if (!LocationProvider.hasPermissions(_context))
            {
                startPermissionCheckTimer(this, region);
            }
            else
            {
                // The action is the prefix plus the region's hash code, for example the prefix
                // plus "_42" when hashCode returns 42, so the filter below matches only this
                // region's broadcasts.
                String intentName = PROXIMITY_INTENT + "_" + region.hashCode();
                PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, new Intent(intentName), 0);
                ProximityReceiver receiver = new ProximityReceiver(pendingIntent, region);
                _context.registerReceiver(receiver, new IntentFilter(intentName));
                // An expiration of -1 keeps the alert active until removeProximityAlert is called.
                _locationManager.addProximityAlert(region.getLatitude(), region.getLongitude(), (float)region.getRadius(), -1, pendingIntent);
                // Keeping the receiver lets stopMonitoring reach its PendingIntent and unregister
                // it later.
                _regions.put(region, receiver);
            }
        }
    }

    @Override
    public void startMonitoring(GArray<GRegion> regions)
    {
        // Attach each region as new monitored region
        for (GRegion region : regions)
        {
            startMonitoring(region);
        }
    }

    @Override
    public void stopMonitoring(GRegion region)
    {
        // See if we are pending on this region
        removePendingRegion(region);

        // See if the region is currently being tracked
        ProximityReceiver receiver = _regions.get(region);
        // Without permission a tracked region stays in _regions, and its alert and receiver are
        // left in place.
        if (receiver != null && LocationProvider.hasPermissions(_context))
        {
            _locationManager.removeProximityAlert(receiver.getIntent());
            _context.unregisterReceiver(receiver);
            _regions.remove(region);
        }
    }

    @Override
    public void locationChanged(GLocation location)
    {
        // Handled through the location manager and broadcast receiver, so not required here
    }

    @Override
    public GArray<GRegion> detachRegions()
    {
        // Keys are copied first because stopMonitoring removes entries from _regions while they
        // would still be enumerated.
        GVector<GRegion> regions = new GVector<GRegion>(_regions.size());
        Enumeration<GRegion> iter = _regions.keys();
        while (iter.hasMoreElements())
        {
            regions.addElement(iter.nextElement());
        }
        for (GRegion region : regions)
        {
            stopMonitoring(region);
        }
        return regions;
    }

    // Protected Methods
    protected void startPermissionCheckTimer(ProximityProvider proximityProvider, GRegion region)
    {
        // A null region only re-arms the timer, which is how PermissionTimer retries.
        if (region != null)
        {
            if (_pendingRegions == null)
            {
                _pendingRegions = new GVector<GRegion>();
            }
            if (!_pendingRegions.contains(region))
            {
                _pendingRegions.add(region);
            }
        }
        // At most one timer is posted at a time; regions added later join the pending list and
        // share it.
        if (_permissionTimer == null)
        {
            _permissionTimer = new PermissionTimer(proximityProvider);
            // 15000 ms gives one permission re-check every 15 seconds.
            if (!_handler.postDelayed(_permissionTimer, 15000L))
            {
                // Posting failed, so don't keep the timer around
                _permissionTimer = null;
            }
        }
    }

    protected void removePendingRegion(GRegion region)
    {
        if (_pendingRegions != null && region != null)
        {
            _pendingRegions.remove(region);
        }
        // Once no region is pending, the posted check is cancelled so it does not run for nothing.
        if ((_pendingRegions == null || _pendingRegions.length() == 0) && _permissionTimer != null)
        {
            _handler.removeCallbacks(_permissionTimer);
            _permissionTimer = null;
        }
    }

    // Private Classes
    private class PermissionTimer implements Runnable
    {
        public PermissionTimer(ProximityProvider proximityProvider)
        {
            _proximityProvider = proximityProvider;
        }

        @Override
        public void run()
        {
            // Cleared first so that startPermissionCheckTimer below can post a fresh timer.
            _permissionTimer = null;
            if (!LocationProvider.hasPermissions(_context))
            {
                startPermissionCheckTimer(_proximityProvider, null);
            }
            else
            {
                // With permission now held, each pending region goes through startMonitoring into
                // _regions, so the list is emptied afterwards.
                startMonitoring(_pendingRegions);
                _pendingRegions.clear();
            }
        }
        private ProximityProvider _proximityProvider;
    }

    private class ProximityReceiver extends BroadcastReceiver
    {
        private PendingIntent _intent;
        private GRegion _region;

        public ProximityReceiver(PendingIntent pendingIntent, GRegion region)
        {
            _intent = pendingIntent;
            _region = region;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Events are dropped while no listener is set.
            if (action.startsWith(PROXIMITY_INTENT) && _proximityListener != null)
            {
                // A missing extra is treated as entering.
                boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
                if (entering)
                {
                    _proximityListener.regionEntered(_region);
                }
                else
                {
                    _proximityListener.regionLeft(_region);
                }
            }
        }

        /**
         * Used by stopMonitoring to cancel the proximity alert tied to this receiver.
         */
        public PendingIntent getIntent()
        {
            return _intent;
        }
    }

    // Private Members
    private Context _context;
    private LocationManager _locationManager;
    /**
     * Region to the receiver registered for it; a region is here only while its alert is active.
     */
    private GHashtable<GRegion, ProximityReceiver> _regions;
    /**
     * Created on first need; holds regions waiting for location permission.
     */
    private GVector<GRegion> _pendingRegions;
    private GProximityListener _proximityListener;
    private Handler _handler;
    /**
     * Non-null only while a permission check is posted on _handler.
     */
    private PermissionTimer _permissionTimer;
}
