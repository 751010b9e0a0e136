/*
 * Tracks whether a private group was chosen in a contact picker and reports it as
 * contact_picker_summary. The flag lives on one shared instance that is created on first use and
 * is cleared after each save.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class ContactPickerSummary {
    private boolean _isPrivateGroupSelected;

    private static ContactPickerSummary _instance;

    private ContactPickerSummary() {
        resetFlags();
    }

    public static ContactPickerSummary instance() {
        if (_instance == null) {
            _instance = new ContactPickerSummary();
        }

        return _instance;
    }

    private void resetFlags() {
        _isPrivateGroupSelected = false;
    }

    public void saveEvent() {
        Bundle b = new Bundle();
        b.putBoolean("private_group_selected", _isPrivateGroupSelected);
        FirebaseAnalyticsManager.instance().logEvent("contact_picker_summary", b);
        // Because of this clear, a save with no setPrivateGroupSelected call since the last save
        // reports false.
        resetFlags();
    }

    public void setPrivateGroupSelected(boolean isPrivateGroupSelected) {
        _isPrivateGroupSelected = isPrivateGroupSelected;
    }
}
