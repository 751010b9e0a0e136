/*
 * A location provider fed by hand through locationChanged rather than by device sensors. Once it
 * is started and has a listener, each pushed location is stored as the last known one and passed
 * on. It reports fixed answers for permission, accuracy and service availability. start and stop
 * only flip a flag, so pushes made while stopped are dropped.
 */
package com.briroto.android.briroto.partners;

import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;

/**
 * Simple location provider implementation which allows location tracks to be sent from
 * a foreign source to Briroto SDK
 */
public class ConsumerLocationProvider implements GLocationProvider
{
    private GLocation _location;
    private GLocationListener _locationListener;
    private boolean _started;
    /**
     * _state begins at 0 and changes only through locationStateChanged, so each distinct state is
     * reported once per change.
     */
    private int _state;

    /**
     * The handler is not used.
     */
    public ConsumerLocationProvider(GHandler handler)
    {
        _started = false;
    }

    @Override
    public void applyProfile(GLocationProfile profile)
    {

    }

    @Override
    public GLocation getLastKnownLocation()
    {
        return _location;
    }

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
        return _started;
    }

    public void locationChanged(GLocation location)
    {
        // A location pushed before start or before a listener is set is discarded and not kept as
        // the last known location.
        if (_started && null != _locationListener)
        {
            // The state event fires only when a location is already stored. The first location
            // raises no event. The second moves the state from 0 to 3 and reports it, and later
            // ones report nothing while the state stays 3.
            if (null != _location)
            {
                locationStateChanged(3);
            }
            _location = location;
            _locationListener.locationChanged(_location);
        }
    }

    @Override
    public void setLocationListener(GLocationListener listener)
    {
        _locationListener = listener;
    }

    @Override
    public void start()
    {
        if (_started)
        {
            return;
        }
        _started = true;
    }

    @Override
    public void stop()
    {
        if (!_started)
        {
            return;
        }
        // Stopping keeps the stored location, so getLastKnownLocation still returns the last
        // pushed one.
        _started = false;
    }

    private void locationStateChanged(int state)
    {
        if (state != _state)
        {
            _state = state;
            if (null != _locationListener)
            {
                _locationListener.stateChanged(_state);
            }
        }
    }
}
