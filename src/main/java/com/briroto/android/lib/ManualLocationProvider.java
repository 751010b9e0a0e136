/*
 * Supplies locations set by hand instead of read from sensors. start() posts _updateTask on a
 * handler after 1000 ms, and locationUpdated() reports the current coordinates to the listener and
 * reposts the task, giving a one-second cycle until stop() cancels it. Coordinates start at (0,
 * 0), which Location.isValid rejects, so nothing is reported until setLocation() supplies a valid
 * pair.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GManualLocationProvider;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

public class ManualLocationProvider implements GManualLocationProvider
{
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
        // Repeated start() calls are ignored, so only one task is posted.
        if (_started)
            return;
        _started = true;
        _updateTask = new TaskDispatcher(1, Helpers.wrapThis(this));
        _handler = HalFactory.createHandler();
        _handler.postDelayed(_updateTask, 1000);
    }

    @Override
    public void stop()
    {
        if (!_started)
            return;
        _started = false;
        if (_updateTask != null && _handler != null)
        {
            _handler.cancel(_updateTask);
            _updateTask = null;
            _handler = null;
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

    @Override
    public void setLocation(double latitude, double longitude)
    {
        _latitude = latitude;
        _longitude = longitude;
    }

    public void locationUpdated()
    {
        // After stop(), a run already under way drops the task and does not repost it.
        if (!_started)
        {
            _updateTask = null;
            return;
        }

        if (_locationListener != null && Location.isValid(_latitude, _longitude))
        {
            // Fills in fixed values: speed 5, altitude 0, horizontal and vertical accuracy 3, and
            // a NaN bearing so hasBearing() is false.
            _lastKnownLocation = new Location(Concurrent.getTime(), _latitude, _longitude, 5.0f, Float.NaN, 0.0f, 3.0f, 3.0f);
            _locationListener.locationChanged(_lastKnownLocation);
        }

        // Recreates the task if it was cleared, then reposts it, so the cycle repeats every 1000
        // ms while started.
        if (_updateTask == null)
            _updateTask = new TaskDispatcher(1, Helpers.wrapThis(this));
        _handler.postDelayed(_updateTask, 1000);
    }

    public boolean _started = false;
    public Runnable _updateTask;
    public GHandler _handler;
    public GLocation _lastKnownLocation;
    public double _latitude;
    public double _longitude;
    public GLocationListener _locationListener;
}
