/*
 * Wraps a profile object that HalFactory creates for the given profile number and forwards each
 * setter to it unchanged. getLocationProfile returns that same live object, not a copy, so setters
 * called afterwards still change what the caller holds.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProfileBuilder;
import com.briroto.android.hal.HalFactory;

public class LocationProfileBuilder
        implements GLocationProfileBuilder
{
    public LocationProfileBuilder(int profile)
    {
        _profile = HalFactory.createLocationProfile(profile);
    }

    @Override
    public GLocationProfile getLocationProfile()
    {
        return _profile;
    }

    @Override
    public void setMode(int mode)
    {
        _profile.setMode(mode);
    }

    @Override
    public void setSource(int source)
    {
        _profile.setSource(source);
    }

    @Override
    public void setFrequency(int frequency)
    {
        _profile.setFrequency(frequency);
    }

    @Override
    public void setDistance(double distance)
    {
        _profile.setDistance(distance);
    }

    @Override
    public void setAccuracy(double accuracy)
    {
        _profile.setAccuracy(accuracy);
    }

    @Override
    public void setActivity(int activity)
    {
        _profile.setActivity(activity);
    }

    @Override
    public void setPriority(int priority)
    {
        _profile.setPriority(priority);
    }

    @Override
    public void setAutoPauseEnabled(boolean enabled)
    {
        _profile.setAutoPauseEnabled(enabled);
    }

    @Override
    public void setSignificantLocationChangeMonitoringEnabled(boolean enabled)
    {
        _profile.setSignificantLocationChangeMonitoringEnabled(enabled);
    }

    /**
     * Assigned once in the constructor and never replaced.
     */
    public GLocationProfilePrivate _profile;
}
