/*
 * Logs Quick Share usage as two separate analytics events: a first-time event with a flag for
 * whether the share was sent, and a plain sent event with an empty bundle. Both methods swallow
 * any exception from logging, and the class keeps no state between calls.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

/**
 * Tracks a user's usage of Quick Share.
 */
public final class QuickShareEvent {

    private QuickShareEvent() {
        // Empty
    }

    public static final QuickShareEvent INSTANCE = new QuickShareEvent();

    public final void saveFirstTimeEvent(boolean shareSent) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("sent", shareSent);
            FirebaseAnalyticsManager.instance().logEvent("quick_share_first_time", bundle);
        } catch (Exception ignored) {
            // Ignored
        }
    }

    public final void saveSentEvent() {
        try {
            Bundle bundle = new Bundle();
            FirebaseAnalyticsManager.instance().logEvent("quick_share_sent", bundle);
        } catch (Exception ignored) {
            // Ignored
        }
    }
}
