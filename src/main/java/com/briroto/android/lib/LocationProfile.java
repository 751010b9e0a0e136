/*
 * Mutable holder for location-request settings, read and written through plain getters and setters
 * with no validation. A new instance starts with profile -1, source 3, every other number zero and
 * both flags off. stringToEnum maps a profile name to its integer. isEqual compares every setting
 * except the profile number, so two profiles with identical settings but different profile numbers
 * are equal.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public class LocationProfile implements GLocationProfilePrivate
{
    public LocationProfile()
    {
        _profile = -1;
        _mode = 0;
        _source = 3;
        _distance = 0.0f;
        _accuracy = 0.0f;
        _frequency = 0;
        _activity = 0;
        _priority = 0;
        _autoPauseEnabled = false;
        _significantLocationChangeMonitoringEnabled = false;
    }

    /**
     * Maps the four names to 3, 2, 1 and 0; any other text yields -1, the same value a new
     * instance holds in _profile. Matching is case-sensitive, and a null argument throws
     * NullPointerException from val.equals.
     */
    public static int stringToEnum(String val)
    {
        if (val.equals("viewing"))
        {
            return 3;
        }
        else if (val.equals("not_viewing"))
        {
            return 2;
        }
        else if (val.equals("foreground"))
        {
            return 1;
        }
        else if (val.equals("background"))
        {
            return 0;
        }
        return -1;
    }

    /*
        -- GLocationProfilePrivate methods. --
     */

    @Override
    public int getProfile() {
        return _profile;
    }

    @Override
    public int getMode() {
        return _mode;
    }

    @Override
    public int getSource() {
        return _source;
    }

    @Override
    public int getFrequency() {
        return _frequency;
    }

    @Override
    public double getDistance() {
        return _distance;
    }

    @Override
    public double getAccuracy() {
        return _accuracy;
    }

    @Override
    public int getActivity() {
        return _activity;
    }

    @Override
    public int getPriority() {
        return _priority;
    }

    @Override
    public boolean isAutoPauseEnabled()
    {
        return _autoPauseEnabled;
    }

    @Override
    public boolean isSignificantLocationChangeMonitoringEnabled()
    {
        return _significantLocationChangeMonitoringEnabled;
    }

    @Override
    public void setProfile(int pr)
    {
        _profile = pr;
    }

    @Override
    public void setMode(int mo) {
        _mode = mo;
    }

    @Override
    public void setSource(int s) {
        _source = s;
    }

    @Override
    public void setFrequency(int f)
    {
        _frequency = f;
    }

    @Override
    public void setDistance(double dis)
    {
        _distance = dis;
    }

    @Override
    public void setAccuracy(double acc) {
        _accuracy = acc;
    }

    @Override
    public void setActivity(int act) {
        _activity = act;
    }

    @Override
    public void setPriority(int pri)
    {
        _priority = pri;
    }

    @Override
    public void setAutoPauseEnabled(boolean enabled)
    {
        _autoPauseEnabled = enabled;
    }

    @Override
    public void setSignificantLocationChangeMonitoringEnabled(boolean enabled)
    {
        _significantLocationChangeMonitoringEnabled = enabled;
    }

    @Override
    public boolean isEqual(GCommon p)
    {
        // The cast throws ClassCastException when p is another GCommon type, and a null p throws
        // NullPointerException on the first field access.
        LocationProfile profile = (LocationProfile)p;

        // Doubles are compared with ==, so a NaN distance or accuracy never matches, not even
        // against itself.
        return (profile._mode == _mode &&
                profile._source == _source &&
                profile._distance == _distance &&
                profile._accuracy == _accuracy &&
                profile._frequency == _frequency &&
                profile._activity == _activity &&
                profile._priority == _priority &&
                profile._autoPauseEnabled == _autoPauseEnabled &&
                profile._significantLocationChangeMonitoringEnabled == _significantLocationChangeMonitoringEnabled);
    }

    /**
     * Public and written directly by the setters; no range checks apply.
     */
    public int _profile;
    public int _mode;
    public int _source;
    public double _distance;
    public double _accuracy;
    public int _frequency;
    public int _activity;
    public int _priority;
    public boolean _autoPauseEnabled;
    public boolean _significantLocationChangeMonitoringEnabled;
}
