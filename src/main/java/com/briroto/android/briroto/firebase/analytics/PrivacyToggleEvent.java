package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

/**
 * Tracks whether the user toggles consent on or off
 */
public class PrivacyToggleEvent {

    private static final String EVENT_NAME = "consent_toggled";

    /**
     * Logs the consent toggle along with whether consent was granted
     */
    public static void saveEvent(boolean granted) {
        // Logging failures are swallowed, so the caller's consent change goes on regardless.
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("consent_granted", granted);
            FirebaseAnalyticsManager.instance().logEvent(EVENT_NAME, bundle);
        } catch (Exception ignored) {
            // Ignored
        }
    }
}
