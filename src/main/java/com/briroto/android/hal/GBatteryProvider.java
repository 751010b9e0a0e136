package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GBatteryProvider extends GCommon
{
    void start();

    void stop();

    int getLevel();

    boolean isPlugged();

    boolean isPresent();

    void acquireWakeLock();

    void releaseWakeLock();

    void setBatteryListener(GBatteryListener listener);

    boolean isBatteryOptimizationIgnored();
}
