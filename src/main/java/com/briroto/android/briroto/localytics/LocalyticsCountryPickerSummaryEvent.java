/*
 * Posts a "Country Picker Summary" event straight from its arguments, with no stored state between
 * calls.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsCountryPickerSummaryEvent extends LocalyticsEvent {

    // Public interface

    public static void saveCountryPickerSummaryEvent(String country, String countryCode) {
        Map<String, String> values = new HashMap<>();
        // "Country selected" depends only on the country; the country code is posted as given,
        // even when the country is null.
        values.put("Country selected", yesNo(null != country));
        values.put("Country", country);
        values.put("Country code", countryCode);
        LocalyticsScreenEvent.instance().postEvent("Country Picker Summary", values);
    }
}
