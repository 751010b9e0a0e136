/*
 * Supplies locations by polling on a 10-second cycle through a handler. start builds pollTask and
 * queues one location request job. While started, each locationChanged and each poll reposts
 * pollTask after 10000 ms, and stop cancels it. Incoming fixes get a bearing computed from the
 * previous fix before the listener sees them, and state changes are reported to the listener.
 */
package com.briroto.android.lib;

import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.hal.Helpers;

public class PeriodicLocationProvider implements GLocationProvider
{
    /**
     * Starts stopped with state 1, and no listener is set until setLocationListener.
     */
    public PeriodicLocationProvider(GHandler h, GJobQueue queue, String name)
    {
        handler = h;
        jobQueue = queue;
        providerName = name;
        started = false;
        state = 1;
    }

    @Override
    public void applyProfile(GLocationProfile profile)
    {
    }

    public void poll()
    {
        // A tick arriving after stop clears pollTask and does not reschedule.
        if (!started)
        {
            pollTask = null;
            return;
        }

        // The listener hears state 4 only on the transition, not on every tick.
        if (4 != state)
        {
            state = 4;
            if (null != listener)
                listener.stateChanged(4);
        }
        schedulePoll();
    }

    @Override
	public GLocation getLastKnownLocation()
    {
        return lastLocation;
    }

    /**
     * This method and the next two return fixed values, whatever the device reports.
     */
    @Override
	public int getLocationAccuracyAuth()
    {
        return 0;
    }

    @Override
	public int getLocationPermission()
    {
        return 3;
    }

    @Override
	public boolean isLocationServicesEnabled()
    {
        return true;
    }

    @Override
	public boolean isStarted()
    {
        return started;
    }

    /**
     * Each call queues a new job whose delegate points back at this provider.
     */
    public void requestLocation()
    {
        PeriodicLocationProvider provider = Helpers.wrapThis(this);
        LocationDelegate delegate = new LocationDelegate();
        delegate.m_delegate = provider;
        FlightStatusJob job = new FlightStatusJob(delegate, providerName);
        jobQueue.addJob(job);
    }

    public void schedulePoll()
    {
        handler.postDelayed(pollTask, 10000L);
    }

    /**
     * Without a listener the fix is neither stored nor given a bearing, though polling continues.
     * The first fix only becomes lastLocation; from the second on, state moves to 3 and the
     * bearing runs from the previous fix to this one.
     */
    public void locationChanged(GLocation location)
    {
        if (!started)
        {
            pollTask = null;
            return;
        }

        if (null != listener)
        {
            if (null != lastLocation)
            {
                if (3 != state)
                {
                    state = 3;
                    if (null != listener)
                        listener.stateChanged(3);
                }

                float bearing = (float)Location.bearing(
                                  lastLocation.getLatitude(), lastLocation.getLongitude(),
                                  location.getLatitude(), location.getLongitude());

                ((GLocationPrivate)location).setBearing(bearing);
            }

            lastLocation = location;
            listener.locationChanged(location);
        }
        schedulePoll();
    }

    @Override
	public void setLocationListener(GLocationListener l)
    {
        listener = l;
    }

    @Override
	public void start()
    {
        if (started)
            return;

        started = true;
        // Task that dispatches back to this provider
        PeriodicLocationProvider provider = Helpers.wrapThis(this);
        // pollTask must exist before requestLocation, since a later schedulePoll posts it.
        TaskDispatcher task = new TaskDispatcher(8);
        task.target = provider;
        pollTask = task;
        requestLocation();
    }

    @Override
	public void stop()
    {
        if (!started)
            return;

        started = false;
        if (null != pollTask)
        {
            handler.cancel(pollTask);
            pollTask = null;
        }
    }

    public GHandler handler;
    public boolean started;
    public GJobQueue jobQueue;
    public String providerName;

    public Runnable pollTask;
    public GLocation lastLocation;
    public GLocationListener listener;

    public int state;
}
