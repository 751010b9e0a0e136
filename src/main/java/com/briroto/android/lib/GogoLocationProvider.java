package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

//
// GogoLocationProvider class represents a custom location provider for Gogo Inflight Service integration.
//
class GogoLocationProvider implements GLocationProvider
{
    public GogoLocationProvider(GHandler handler, GJobQueue jobQueue, String inflightEndpoint)
    {
        // Remember handler / job queue.
        _handler = handler;
        _jobQueue = jobQueue;
        _inflightEndpoint = inflightEndpoint;

        // Do not start right away.
        _started = false;

        // Provider is inactive at this moment.
        _state = 1;
    }

    //
    // GLocationProvider interface.
    //

    @Override
    public void start()
    {
        if (!_started)
        {
            _started = true;
            _timer = new LocationTimer(Helpers.<GogoLocationProvider>wrapThis(this));

            // Get first location update immediately.
            issueUpdate();
        }
    }

    @Override
    public void stop()
    {
        if (_started)
        {
            _started = false;

            // Cancel the timer.
            if (_timer != null)
            {
                // A job already queued still completes. Its callback sees _started false and ends
                // the chain without rescheduling.
                _handler.cancel(_timer);
                _timer = null;
            }
        }
    }

    @Override
    public boolean isStarted()
    {
        return _started;
    }

    @Override
    public GLocation getLastKnownLocation()
    {
        return _location;
    }

    @Override
    public void setLocationListener(GLocationListener listener)
    {
        _locationListener = listener;
    }

    /**
     * The in-flight service needs no device permission or location services.
     */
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
    public int getLocationAccuracyAuth()
    {
        return 0;
    }

    @Override
    public void applyProfile(GLocationProfile profile)
    {
        // Profiles are not applied to this provider.
    }

    /**
     * Listeners hear only real transitions. The state starts at 1.
     */
    private void locationStateChanged(int state)
    {
        if (state != _state)
        {
            _state = state;
            if (_locationListener != null) _locationListener.stateChanged(_state);
        }
    }

    protected void issueUpdate()
    {
        _jobQueue.addJob(new GogoFlightStatusJob(new StatusJobListener(Helpers.<GogoLocationProvider>wrapThis(this)), _inflightEndpoint));
    }

    /**
     * The first fix only stores the location. From the second fix on, state becomes 3, and bearing
     * is computed from the previous fix, which requires newLocation to be a GLocationPrivate.
     */
    protected void locationChanged(GLocation newLocation)
    {
        //
        // NOTE:
        // Due to async handler there is a chance there is a pending timer to call us even when we're not started.
        //
        if (!_started)
        {
            _timer = null;
            return;
        }

        // Skip if nobody listens.
        if (_locationListener != null)
        {
            if (_location != null)
            {
                // update the provider state
                locationStateChanged(3);
                // need to calculate bearing manually
                float bearing = (float)Location.bearing(_location.getLatitude(), _location.getLongitude(), newLocation.getLatitude(), newLocation.getLongitude());
                ((GLocationPrivate)newLocation).setBearing(bearing);
            }
            // Without a listener, _location is not updated, so getLastKnownLocation() keeps the
            // older fix.
            _location = newLocation;
            // notify location listener
            _locationListener.locationChanged(_location);
        }

        // Polling is a chain: job, callback, a 10 s delay, then the next job. Requests never
        // overlap, and the period is measured from each response.
        scheduleUpdate();
    }

    protected void serviceNotReachable()
    {
        //
        // NOTE:
        // Due to async handler there is a chance there is a pending timer to call us even when we're not started.
        //
        if (!_started)
        {
            _timer = null;
            return;
        }

        // Mark service as non-reachable.
        locationStateChanged(4);

        scheduleUpdate();
    }

    protected void scheduleUpdate()
    {
        // 10000 ms is 10 s.
        _handler.postDelayed(_timer, 10000L);
    }

    private static class StatusJobListener implements GogoFlightStatusJob.GStatusJobListener
    {
        public StatusJobListener(GogoLocationProvider locationProvider)
        {
            _locationProvider = locationProvider;
        }

        //
        // GStatusJobListener interface.
        //

        @Override
        public void flightDetected(String payload, GPrimitive dict, boolean active)
        {
            // Ignoring this event.
        }

        @Override
        public void serviceNotReachable()
        {
            _locationProvider.serviceNotReachable();
        }

        @Override
        public void locationChanged(GLocation location)
        {
            _locationProvider.locationChanged(location);
        }

        private GogoLocationProvider _locationProvider;
    }

    private static class LocationTimer implements Runnable
    {
        public LocationTimer(GogoLocationProvider locationProvider)
        {
            _locationProvider = locationProvider;
        }

        public void run()
        {
            _locationProvider.issueUpdate();
        }

        private GogoLocationProvider _locationProvider;
    }

    private boolean                 _started;
    private int                     _state;
    private GLocation               _location;
    private GHandler                _handler;
    private Runnable                _timer;
    private GJobQueue               _jobQueue;
    private GLocationListener       _locationListener;
    private String                  _inflightEndpoint;
}
