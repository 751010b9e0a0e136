/*
 * Logs one create_a_tag_choice event per call, storing select as premium_selected; any exception
 * while building or sending it is swallowed.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class CreateTagEvent {
    private static final String EVENT_NAME = "create_a_tag_choice";

    public static void saveEvent(boolean select) {
        try {
            Bundle b = new Bundle();
            b.putBoolean("premium_selected", select);
            FirebaseAnalyticsManager.instance().logEvent(EVENT_NAME, b);
        } catch (Exception e) {
            // ignore
        }
    }
}
