/*
 * Turns region-monitoring requests into system proximity alerts and reports enter and leave
 * broadcasts to a single listener. For each region, startMonitoring builds a broadcast action from
 * the region's hash code, registers a RegionReceiver for that action, and hands a PendingIntent to
 * the LocationManager. m_receivers maps each region to its receiver so stopMonitoring can remove
 * both the alert and the receiver later. Requests made without location permission are kept in
 * pendingRegions. One PendingRetry, posted on the handler, rechecks every 15 seconds and monitors
 * them all once permission is granted.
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

public class AndroidProximityProvider implements GProximityProvider
{
    /**
     * Prefix only: each registered action appends "_" and the region's hash code.
     */
    public static final String REGION_ACTION = "com.briroto.android.hal.proximity.REGION";

    /**
     * Bound to one region; it keeps the PendingIntent so stopMonitoring can cancel the alert it
     * belongs to.
     */
    public class RegionReceiver extends BroadcastReceiver
    {
        public PendingIntent pendingIntent;
        public GRegion region;

        public RegionReceiver(PendingIntent pendingIntent, GRegion region) {
            this.pendingIntent = pendingIntent;
            this.region = region;
        }

        public PendingIntent getPendingIntent()
        {
            return pendingIntent;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // If we somehow got a different intent, ignore it.
            String action = intent.getAction();

            // Actions carry a per-region suffix, so only the prefix can be matched here. Events
            // arriving while no listener is set are dropped.
            if ((action.startsWith(REGION_ACTION) == false) ||
                (m_listener == null))
            {
                return;
            }

            // The default of true means a broadcast without the entering extra is reported as an
            // entry.
            boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);

            if (entering)
            {
                m_listener.regionEntered(region);
            }
            else
            {
                m_listener.regionLeft(region);
            }
        }
    }

    //! Retries monitoring the pending regions once location permission is available.
    public class PendingRetry implements Runnable
    {
        public AndroidProximityProvider owner;

        public PendingRetry(AndroidProximityProvider owner)
        {
            this.owner = owner;
        }

        @Override
        public void run()
        {
            // Cleared before any other step so that scheduleRetry below is allowed to post a fresh
            // task.
            retryTask = null;

            if (LocationProvider.hasLocationPermission(context) == false)
            {
                // A null region reposts the check without adding anything to pendingRegions.
                scheduleRetry(owner, null);
                return;
            }

            startMonitoring(pendingRegions);
            // Cleared only after each pending region has been passed to startMonitoring with
            // permission present.
            pendingRegions.clear();
        }
    }

    /**
     * Holds only regions with a live alert and receiver, keyed by the region itself.
     */
    public GHashtable<GRegion, RegionReceiver> m_receivers;
    /**
     * Stays null until the first region is deferred for missing permission.
     */
    public GVector<GRegion> pendingRegions;
    public Context context;
    public LocationManager locationManager;
    public GProximityListener m_listener;
    /**
     * Non-null exactly while a retry is posted, which keeps more than one retry from running at a
     * time.
     */
    public PendingRetry retryTask;
    public Handler handler;

    public AndroidProximityProvider(Context context)
    {
        this.context = context;
        this.locationManager =
            (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        m_receivers = new GHashtable<GRegion, RegionReceiver>();
        // A no-argument Handler binds to the constructing thread's Looper, so retries run on that
        // thread.
        handler = new Handler();
    }

    @Override
    public void setProximityListener(GProximityListener listener)
    {
        m_listener = listener;
    }

    /**
     * Proximity is detected by the system alerts, so location updates are not needed here.
     */
    @Override
    public void locationChanged(GLocation location)
    {
    }

    @Override
    public void startMonitoring(GArray<GRegion> regions)
    {
        for (GRegion region : regions)
        {
            startMonitoring(region);
        }
    }

    @Override
    public void startMonitoring(GRegion region)
    {
        // Calling again for a region already in m_receivers does nothing, so no second receiver or
        // alert is created.
        if (m_receivers.contains(region))
        {
            return;
        }
        // Permissions have not been granted. If user grants permissions in the future then we want
        // this region to be monitored. So store a reference to this for later use.
        else if (LocationProvider.hasLocationPermission(context) == false)
        {
            scheduleRetry(this, region);
            return;
        }

        Helpers.log(
            1,
            "ProximityProvider: startMonitoring: Region Count: " +
            m_receivers.size());

        String action = "com.briroto.android.hal.proximity.REGION_" + region.hashCode();
        Intent intent = new Intent();
        // Limits delivery of the broadcast to this application's package.
        intent.setPackage(context.getPackageName());

        intent.setAction(action);

        // Request code 0 is shared by every region, so only the distinct action separates their
        // PendingIntents. The intent is mutable so the system can add the entering extra that
        // onReceive reads.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_MUTABLE);

        RegionReceiver receiver = new RegionReceiver(pendingIntent, region);

        context.registerReceiver(
            receiver,
            new IntentFilter(action),
            Context.RECEIVER_NOT_EXPORTED
        );

        // An expiration of -1 keeps the alert active until it is removed explicitly.
        locationManager.addProximityAlert(
            region.getLatitude(),
            region.getLongitude(),
            (float)region.getRadius(),
            -1L,
            pendingIntent);

        // The region is recorded only after the receiver and the alert are both in place.
        m_receivers.put(region, receiver);
    }

    //! Stop monitoring a specific region. It is OK to call this with a region that was
    //! not previously monitored.
    //! @param region Region to stop monitoring.
    @Override
    public void stopMonitoring(GRegion region)
    {
        // Runs first, so a region that is still waiting for permission is also cancelled even
        // though it has no receiver yet.
        removePendingRegion(region);

        RegionReceiver receiver = m_receivers.get(region);

        // Nothing is torn down when no receiver exists or location permission is missing.
        if ((receiver == null) || (LocationProvider.hasLocationPermission(context) == false))
        {
            return;
        }

        Helpers.log(
            1,
            "ProximityProvider: stopMonitoring: Region Count: " +
            m_receivers.size());

        locationManager.removeProximityAlert(receiver.getPendingIntent());
        context.unregisterReceiver(receiver);
        m_receivers.remove(region);
    }

    @Override
    public GArray<GRegion> detachRegions()
    {
        // Collect all of the regions that we're currently monitoring up front and then
        // stop monitoring them after.
        GVector<GRegion> regions = new GVector<GRegion>(m_receivers.size());
        // Keys are copied first because stopMonitoring removes entries from m_receivers while the
        // loop runs.
        Enumeration<GRegion> keys = m_receivers.keys();

        while (keys.hasMoreElements())
        {
            regions.addElement(keys.nextElement());
        }

        for (GRegion region : regions)
        {
            stopMonitoring(region);
        }

        // Only regions that were in m_receivers are returned; regions still waiting in
        // pendingRegions are left out.
        return regions;
    }

    //! Remembers the region and schedules a retry in 15 seconds if none is scheduled yet.
    public void scheduleRetry(AndroidProximityProvider owner, GRegion region)
    {
        // A null region only reschedules the retry check.
        if (region != null)
        {
            if (pendingRegions == null)
            {
                pendingRegions = new GVector<GRegion>();
            }

            // The contains check keeps a region from being queued twice.
            if (pendingRegions.contains(region) == false)
            {
                pendingRegions.add(region);
            }
        }

        if (retryTask != null)
        {
            return;
        }

        retryTask = new PendingRetry(owner);
        // Delay is 15 * 1000 = 15000 ms. If the post fails, retryTask is reset so a later call can
        // try to post again.
        if (handler.postDelayed(retryTask, 15 * 1000) == false)
        {
            retryTask = null;
        }
    }

    public void removePendingRegion(GRegion region)
    {
        if ((pendingRegions != null) && (region != null))
        {
            pendingRegions.remove(region);
        }
        // Once nothing is pending, any posted retry is cancelled, since there would be nothing
        // left for it to monitor.
        if ((pendingRegions == null) || (pendingRegions.length() == 0))
        {
            if (retryTask != null)
            {
                handler.removeCallbacks(retryTask);
                retryTask = null;
            }
        }
    }
}
