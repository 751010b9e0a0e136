/*
 * Logs one banner_tapped event per call through the shared analytics manager and keeps no state
 * between calls.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class BannerTappedEvent {

    private static final String EVENT_NAME = "banner_tapped";

    public static void saveEvent(String bannerId, boolean select) {
        try {
            Bundle b = new Bundle();
            b.putString("banner_id", bannerId);
            // Stores select under was_opened; any exception here or in logging is swallowed, so
            // the caller never sees it.
            b.putBoolean("was_opened", select);
            FirebaseAnalyticsManager.instance().logEvent(EVENT_NAME, b);
        } catch (Exception e) {
            // ignore
        }
    }

}
