/*
 * Reports battery_whitelist at most once for each time a dialog is shown: setDialogDisplayed sets
 * a flag on the single shared instance, and saveEvent logs only while that flag is set, then
 * clears it.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

import com.briroto.android.briroto.H;

public class BatteryWhitelistEvent {

    private static BatteryWhitelistEvent _instance;
    private boolean _didShowDialog;

    private BatteryWhitelistEvent() {}

    public static BatteryWhitelistEvent instance() {
        if (_instance == null) {
            _instance = new BatteryWhitelistEvent();
        }

        return _instance;
    }

    public void saveEvent() {
        // A call without a prior setDialogDisplayed logs nothing, so two saves after one display
        // give one event.
        if (_didShowDialog == false) {
            return;
        }

        Bundle b = new Bundle();
        b.putBoolean("is_optimized", H.isBatteryOptimized());
        FirebaseAnalyticsManager.instance().logEvent("battery_whitelist", b);
        _didShowDialog = false;
    }

    public void setDialogDisplayed() {
        _didShowDialog = true;
    }

}
