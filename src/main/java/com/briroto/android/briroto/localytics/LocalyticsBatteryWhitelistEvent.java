/*
 * Records whether the battery-whitelist dialog was shown and, on the next save, posts one "Battery
 * Whitelist" event saying whether the app is still battery-optimized. setDialogDisplayed() arms
 * the single shared instance, and saveBatteryWhitelistEvent() posts the event and then disarms it.
 */
package com.briroto.android.briroto.localytics;

import com.briroto.android.briroto.H;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsBatteryWhitelistEvent extends LocalyticsEvent  {
    private static LocalyticsBatteryWhitelistEvent _instance;
    private boolean _didShowDialog;

    // Public interface

    public static LocalyticsBatteryWhitelistEvent instance() {
        if (null == _instance) {
            _instance = new LocalyticsBatteryWhitelistEvent();
        }
        return _instance;
    }

    public void saveBatteryWhitelistEvent() {
        // Without a prior setDialogDisplayed() this does nothing. Clearing the flag afterwards
        // means the dialog is reported once per display.
        if (_didShowDialog) {
            boolean isOptimized = H.isBatteryOptimized();
            Map<String, String> values = new HashMap<>();
            values.put("isOptimized", yesNo(isOptimized));
            LocalyticsScreenEvent.instance().postEvent("Battery Whitelist", values);
            _didShowDialog = false;
        }
    }

    public void setDialogDisplayed() {
        _didShowDialog = true;
    }

    // Private methods

    private LocalyticsBatteryWhitelistEvent() {
    }

}
