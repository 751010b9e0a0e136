package com.briroto.android.core;

public interface GLocationProfile extends GCommon
{
    double getDistance();
    int getFrequency();
    int getMode();
    int getSource();
    int getPriority();
    int getProfile();
    double getAccuracy();
}
