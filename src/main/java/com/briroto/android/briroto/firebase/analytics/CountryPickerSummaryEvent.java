/*
 * Logs one country_picker_summary event per call with the chosen country and its code.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class CountryPickerSummaryEvent {

    public static void saveEvent(String selectedCountry, String iso) {
        Bundle b = new Bundle();
        // A null selectedCountry gives country_selected false; exceptions are not caught and reach
        // the caller.
        b.putBoolean("country_selected", selectedCountry != null);
        b.putString("country_picked", selectedCountry);
        b.putString("country_code", iso);
        FirebaseAnalyticsManager.instance().logEvent("country_picker_summary", b);
    }
}
