package com.briroto.android.api;

public interface GNetworkManager extends GEventSink
{
    boolean isNetworkError();
    boolean isInitialDataReceived();
    int getPushAvailability();
}
