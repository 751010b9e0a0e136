package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocationProfile;

public interface GLocationProfilePrivate extends GLocationProfile
{
    public int getActivity();
    public boolean isAutoPauseEnabled();
    public boolean isSignificantLocationChangeMonitoringEnabled();
    public void setProfile(int pr);
    public void setMode(int mo);
    public void setSource(int s);
    public void setFrequency(int f);
    public void setDistance(double dis);
    public void setAccuracy(double acc);
    public void setActivity(int act);
    public void setPriority(int pri);
    public void setAutoPauseEnabled(boolean enabled);
    public void setSignificantLocationChangeMonitoringEnabled(boolean enabled);
    public boolean isEqual(GCommon p);
}
