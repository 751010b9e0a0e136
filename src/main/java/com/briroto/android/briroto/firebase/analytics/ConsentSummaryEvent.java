/*
 * Logs one consent_summary event per call, recording select as consent_granted; any exception
 * while building or sending the event is swallowed.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class ConsentSummaryEvent {
    private static final String EVENT_NAME = "consent_summary";

    public static void saveEvent(boolean select) {
        try {
            Bundle b = new Bundle();
            b.putBoolean("consent_granted", select);
            FirebaseAnalyticsManager.instance().logEvent(EVENT_NAME, b);
        } catch (Exception e) {
            // ignore
        }
    }
}
