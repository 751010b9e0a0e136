package com.briroto.android.lib;

import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.Helpers;

/**
 * Debug location source (FragmentDebug): once a second it reports the next point of a sine wave
 * that runs east from latitude 0, longitude 0, on the handler it was given.
 */
public class SineLocationProvider implements GLocationProvider
{
    public SineLocationProvider(GHandler handler)
    {
        _handler = handler;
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
    public int getLocationAccuracyAuth()
    {
        return 0;
    }

    @Override
    public void start()
    {
        if (_started)
            return;
        _started = true;
        _updateTask = new TaskDispatcher(2, Helpers.wrapThis(this));
        _handler.postDelayed(_updateTask, 1000);
    }

    @Override
    public void stop()
    {
        if (!_started)
            return;
        _started = false;
        _handler.cancel(_updateTask);
    }

    @Override
    public boolean isStarted()
    {
        return _started;
    }

    @Override
    public GLocation getLastKnownLocation()
    {
        return _lastKnownLocation;
    }

    @Override
    public void applyProfile(GLocationProfile profile)
    {
    }

    @Override
    public void setLocationListener(GLocationListener listener)
    {
        _locationListener = listener;
    }

    public void locationUpdated()
    {
        if (!_started)
            return;
        _step++;
        double latitude = 0.001 * Math.sin(_step / 10.0);
        double longitude = 0.0005 * _step;
        _lastKnownLocation = new Location(Concurrent.getTime(), latitude, longitude, 5.0f, Float.NaN, 0.0f, 3.0f, 3.0f);
        if (_locationListener != null)
        {
            _locationListener.locationChanged(_lastKnownLocation);
        }
        _handler.postDelayed(_updateTask, 1000);
    }

    public boolean _started = false;
    public int _step;
    public Runnable _updateTask;
    public GHandler _handler;
    public GLocation _lastKnownLocation;
    public GLocationListener _locationListener;
}
