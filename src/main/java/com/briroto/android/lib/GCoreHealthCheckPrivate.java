package com.briroto.android.lib;

import com.briroto.android.api.GCoreHealthCheck;
import com.briroto.android.api.GHealthReport;
import com.briroto.android.core.GArray;

public interface GCoreHealthCheckPrivate extends GCoreHealthCheck
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public GArray<GHealthReport> getCoreHealthReport();
    public GHealthReport checkLocationAuth();
    public GHealthReport checkNotificationAuth();
    public GHealthReport checkBatteryOptimization();
    public GHealthReport checkLocationAccuracyAuth();
    public GHealthReport checkMobileDataAvailability();
    public GHealthReport checkRestrictBackgroundStatus();
    public GHealthReport checkIsWifiScanningEnabled();
    public GHealthReport checkIsBluetoothScanningEnabled();
}
