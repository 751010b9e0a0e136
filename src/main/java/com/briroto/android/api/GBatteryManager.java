package com.briroto.android.api;

public interface GBatteryManager extends GEventSink
{
    boolean isBatteryOk();
    boolean isBatteryLevelGood();
    boolean isBatteryForce();
    boolean isBatteryOptimizationIgnored();
}
