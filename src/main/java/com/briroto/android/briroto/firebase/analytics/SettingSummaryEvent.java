/*
 * Records which settings a user changed or tapped during one visit to settings, plus the chosen
 * language, and logs them as a single "settings_summary" event. The setters store each value on
 * the shared object; saveEvent() writes all nine values into the bundle, logs them and resets
 * them. Flags default to false and the language to "NA", so a visit with no changes logs every
 * flag as false and the language as "NA".
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

import com.briroto.android.briroto.Localization;

public class SettingSummaryEvent {
    private boolean _nameChanged;
    private boolean _xoaToggled;
    private boolean _deleteAfterExpToggled;
    private boolean _broadcastSpeedToggled;
    private boolean _unitsToggled;
    private boolean _helpClicked;
    private boolean _languageClicked;
    private boolean _logoutClicked;

    /**
     * Holds "NA" until setLanguageSelected() is called, and goes back to "NA" after each save.
     */
    private String _languageSelected;

    private SettingSummaryEvent() {
        resetFlags();
    }

    private static SettingSummaryEvent _instance;

    public static SettingSummaryEvent instance() {
        if(_instance == null) {
            _instance = new SettingSummaryEvent();
        }
        return _instance;
    }

    private void resetFlags() {
        _nameChanged            = false;
        _xoaToggled             = false;
        _deleteAfterExpToggled  = false;
        _broadcastSpeedToggled  = false;
        _unitsToggled           = false;
        _helpClicked            = false;
        _languageClicked        = false;
        _logoutClicked          = false;
        // Because the language goes back to "NA" here, a save with no new selection logs "NA"
        // rather than the previous choice.
        _languageSelected       = "NA";
    }

    public void saveEvent() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("name_changed", _nameChanged);
        // The key names differ from the field names: _xoaToggled is logged under
        // expire_on_arrival_toggled.
        bundle.putBoolean("expire_on_arrival_toggled", _xoaToggled);
        bundle.putBoolean("delete_after_expired_toggled", _deleteAfterExpToggled);
        bundle.putBoolean("broadcast_my_speed_toggled", _broadcastSpeedToggled);
        bundle.putBoolean("units_toggled", _unitsToggled);
        bundle.putBoolean("help_tap", _helpClicked);
        bundle.putBoolean("language_tap", _languageClicked);
        bundle.putString("language_selected", _languageSelected);
        bundle.putBoolean("log_out_tap", _logoutClicked);

        FirebaseAnalyticsManager.instance().logEvent("settings_summary", bundle);

        resetFlags();
    }

    public void setBroadcastSpeedToggled(boolean speedToggled) {
        _broadcastSpeedToggled = speedToggled;
    }

    /**
     * Stores into _deleteAfterExpToggled, which saveEvent() logs under
     * delete_after_expired_toggled.
     */
    public void setDeleteAfterArrivalToggled(boolean deleteToggled) {
        _deleteAfterExpToggled = deleteToggled;
    }

    public void setHelpClicked(boolean clicked) {
        _helpClicked = clicked;
    }

    public void setLanguageClicked(boolean clicked) {
        _languageClicked = clicked;
    }

    public void setLanguageSelected(Localization.SupportedLocale locale) {
        // Keeps only the locale's language code, not the locale itself; a null locale throws here.
        _languageSelected = locale._languageCode;
    }

    public void setLogoutClicked(boolean clicked) {
        _logoutClicked = clicked;
    }

    public void setNameChanged(boolean changed) {
        _nameChanged = changed;
    }

    public void setUnitsToggled(boolean toggled) {
        _unitsToggled = toggled;
    }

    public void setXoaToggled(boolean toggled) {
        _xoaToggled = toggled;
    }
}
