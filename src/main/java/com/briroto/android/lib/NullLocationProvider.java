package com.briroto.android.lib;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;

/**
 * Location provider that does not acquire locations.
 * When started, it reports its stored location to the listener.
 */
public final class NullLocationProvider implements GLocationProvider
{
    /**
     * Initialize this provider with external location listener.
     *
     * @param listener - external listener for all location updates
     */
    @Override
    public final void setLocationListener(GLocationListener listener)
    {
        m_listener = listener;
    }

    /**
     * Apply the specified profile
     *
     * @param profile - location reporting profile, ignored by this provider
     */
    @Override
    public final void applyProfile(GLocationProfile profile) {}

    /**
     * Start location acquisition
     */
    @Override
    public final void start()
    {
        // Report the stored location once
        if (m_listener != null)
        {
            // Reports m_location on every call, including null if it was never set. isStarted
            // still returns false afterwards, and getLastKnownLocation ignores m_location.
            m_listener.locationChanged(m_location);
        }
    }

    /**
     * Return last known location
     *
     * @return always null for this provider.
     */
    @Override
    public final GLocation getLastKnownLocation()
    {
        return null;
    }

    /**
     * Checks if the location service is enabled.
     */
    @Override
    public final boolean isLocationServicesEnabled()
    {
        // Fixed answers; no platform service or permission is queried.
        return true;
    }

    /**
     * Checks the current location service permission.
     */
    @Override
    public final int getLocationPermission()
    {
        return 3;
    }

    /**
     * Obtains the accuracy authorization to request a location with.
     */
    @Override
    public final int getLocationAccuracyAuth()
    {
        return 0;
    }

    /**
     * Returns true if acquiring location and false otherwise
     *
     * @return true if acquiring location and false otherwise
     */
    @Override
    public final boolean isStarted()
    {
        return false;
    }

    /**
     * Stop location acquisition
     */
    @Override
    public final void stop() {}

    public GLocationPrivate m_location;
    public GLocationListener m_listener;
}
