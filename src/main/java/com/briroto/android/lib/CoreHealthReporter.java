/*
 * Collects device health checks into named reports, each pairing a fixed key with a long or
 * boolean value. start stores the briroto reference that the location, push, battery and accuracy
 * checks read from, and stop clears it. While it is cleared, every check skips its query and
 * returns a fallback: 0 for location and accuracy, 1 for push, mobile data and background
 * restriction, and false for battery, wifi and bluetooth. getCoreHealthReport runs all eight
 * checks and returns their reports as one array.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GHealthReport;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * CoreHealthReporter
 * <br><br>
 * Provides interface for all the internal
 * Device health status checks.
 *
 */
public class CoreHealthReporter implements GCoreHealthCheckPrivate
{
    //
    // GCoreHealthCheckPrivate Interface
    //

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        // Save briroto reference
        _briroto = briroto;
    }

    /**
     * Each check tests _briroto for null first, so after this every check reports its fallback
     * value until start is called again.
     */
    @Override
    public void stop()
    {
        // Clear briroto reference
        _briroto = null;
    }

    /**
     * The checks run in a fixed order, so the array always holds eight reports: location, push,
     * battery, accuracy, mobile data, background restriction, wifi scanning, then bluetooth
     * scanning, whether or not the reporter is started.
     */
    @Override
    public GArray<GHealthReport> getCoreHealthReport()
    {
        // Build report
        GVector<GHealthReport> report = new GVector<GHealthReport>();
        report.addElement(checkLocationAuth());
        report.addElement(checkNotificationAuth());
        report.addElement(checkBatteryOptimization());
        report.addElement(checkLocationAccuracyAuth());
        report.addElement(checkMobileDataAvailability());
        report.addElement(checkRestrictBackgroundStatus());
        report.addElement(checkIsWifiScanningEnabled());
        report.addElement(checkIsBluetoothScanningEnabled());

        // Return
        return report;
    }

    @Override
    public GHealthReport checkLocationAuth()
    {
        // Fetch
        final int locationAuth = (null != _briroto) ? _briroto.getLocationManager().getLocationPermission() : 0;
        // The int permission value is widened to long before wrapping, so the report carries a
        // long; a stopped reporter reports 0.
        GPrimitive localeAuth = new Primitive((long)locationAuth);

        // Return
        return new HealthReportImpl(Helpers.staticString("location_auth"), localeAuth);
    }

    @Override
    public GHealthReport checkNotificationAuth()
    {
        // Fetch
        final int notificationAuth = (null != _briroto) ? _briroto.getNetworkManager().getPushAvailability() : 1;
        // Unlike the location check, a stopped reporter reports push availability as 1 rather than
        // 0.
        GPrimitive notificationAuthPrim = new Primitive((long)notificationAuth);

        // Return
        return new HealthReportImpl(Helpers.staticString("push_auth"), notificationAuthPrim);
    }

    @Override
    public GHealthReport checkBatteryOptimization()
    {
        // Fetch
        final boolean batteryOptimizationIgnore = (null != _briroto) && _briroto.getBatteryManager().isBatteryOptimizationIgnored();
        // The && short-circuits, so with no briroto the battery manager is never reached and false
        // is reported.
        GPrimitive batteryOptimizationIgnoredPrim = new Primitive(batteryOptimizationIgnore);

        // Return
        return new HealthReportImpl(Helpers.staticString("battery_optimization"), batteryOptimizationIgnoredPrim);
    }

    @Override
    public GHealthReport checkLocationAccuracyAuth()
    {
        // Falls back to 0 when stopped, matching the location permission check rather than the
        // push check.
        final int locationAccuracyAuthorization = (null != _briroto) ? _briroto.getLocationManager().getLocationAccuracyAuthorization() : 0;
        GPrimitive locationAccuracyAuthorizationPrim = new Primitive((long)locationAccuracyAuthorization);

        // Return
        return new HealthReportImpl(Helpers.staticString("location_accuracy"), locationAccuracyAuthorizationPrim);
    }


    @Override
    public GHealthReport checkMobileDataAvailability()
    {
        // Platform does not need _briroto, but the check is still gated on it so a stopped
        // reporter returns 1.
        final int mobileDataAvailability = (null != _briroto) ? Platform.getMobileDataAvailability() : 1;
        GPrimitive mobileDataAvailabilityPrim = new Primitive((long)mobileDataAvailability);

        // Return
        return new HealthReportImpl(Helpers.staticString("mobile_data"), mobileDataAvailabilityPrim);
    }

    @Override
    public GHealthReport checkRestrictBackgroundStatus()
    {
        // Read straight from Platform like the mobile data check, and gated on _briroto the same
        // way, so a stopped reporter yields 1.
        final int restrictBackgroundStatus = (null != _briroto) ? Platform.getRestrictBackgroundStatus() : 1;
        GPrimitive restrictBackgroundStatusPrim = new Primitive((long)restrictBackgroundStatus);

        // Return
        return new HealthReportImpl(Helpers.staticString("restrict_background"), restrictBackgroundStatusPrim);
    }

    @Override
    public GHealthReport checkIsWifiScanningEnabled()
    {
        // The && short-circuit gates this Platform query on _briroto, so a stopped reporter
        // reports false without asking the platform.
        final boolean isWifiScanningEnabled = (null != _briroto) && Platform.isWifiScanningEnabled();
        GPrimitive isWifiScanningEnabledPrim = new Primitive(isWifiScanningEnabled);

        // Return
        return new HealthReportImpl(Helpers.staticString("wifi_scanning"), isWifiScanningEnabledPrim);
    }

    @Override
    public GHealthReport checkIsBluetoothScanningEnabled()
    {
        // Same gating as the wifi check: false when stopped, otherwise the platform's bluetooth
        // scanning flag.
        final boolean isBluetoothScanningEnabled = (null != _briroto) && Platform.isBluetoothScanningEnabled();
        GPrimitive isBluetoothScanningEnabledPrim = new Primitive(isBluetoothScanningEnabled);

        // Return
        return new HealthReportImpl(Helpers.staticString("bt_scanning"), isBluetoothScanningEnabledPrim);
    }

    // Briroto reference created when start is called
    public GBrirotoPrivate _briroto;
}
