package com.briroto.android.core;

public interface GLocationProfileBuilder extends GCommon
{
    GLocationProfile getLocationProfile();
    void setMode(int mode);
    void setSource(int source);
    void setFrequency(int frequency);
    void setDistance(double distance);
    void setAccuracy(double accuracy);
    void setActivity(int activity);
    void setPriority(int priority);
    void setAutoPauseEnabled(boolean enabled);
    void setSignificantLocationChangeMonitoringEnabled(boolean enabled);
}
