/*
 * Reports whether a private group was picked on the contact picker as one "Contact Picker Summary"
 * event. setPrivateGroupSelected() records the choice on the shared instance, and saveEvent()
 * posts it as "Yes" or "No" and then clears it.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsContactPickerSummary extends LocalyticsEvent {

    // Public interface

    public static LocalyticsContactPickerSummary instance() {
        if (null == _instance) {
            _instance = new LocalyticsContactPickerSummary();
        }
        return _instance;
    }

    public void saveEvent() {
        Map<String, String> values = new HashMap<>();
        // Posts "No" unless setPrivateGroupSelected(true) was the last call since the previous
        // save.
        values.put("Private group selected", yesNo(_isPrivateGroupSelected));
        LocalyticsScreenEvent.instance().postEvent("Contact Picker Summary", values);
        // Resetting to false keeps one session's choice out of the next report.
        resetFlags();
    }

    // Flag interface

    public void setPrivateGroupSelected(boolean privateGroupSelected) {
        _isPrivateGroupSelected = privateGroupSelected;
    }

    // Private methods

    private LocalyticsContactPickerSummary() {
        resetFlags();
    }

    private void resetFlags() {
        _isPrivateGroupSelected = false;
    }

    // Private data

    private static LocalyticsContactPickerSummary _instance;

    private boolean _isPrivateGroupSelected;
}
