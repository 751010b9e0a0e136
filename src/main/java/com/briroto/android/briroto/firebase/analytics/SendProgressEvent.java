/*
 * Counts route-to actions on the send progress screen and logs them, together with whether a
 * destination was set, as "send_progress". incrementRouteTo() adds to the count on the shared
 * object; saveEvent() buckets the count, logs it and sets it back to zero for the next visit.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

/**
 * Tracks the send progress screen
 */

public class SendProgressEvent {
    private int _routeToCount;

    private SendProgressEvent() {
        resetFlags();
    }

    private static SendProgressEvent _instance;

    /**
     * Negative counts become "0", counts from 0 to 3 are kept as text, and 4 or more become "4+".
     */
    private static String getBucketedCount(int count) {
        if (count < 0) {
            count = 0;
        }
        if (count < 4) {
            return String.valueOf(count);
        }
        return "4+";
    }

    public static SendProgressEvent instance() {
        if (_instance == null) {
            _instance = new SendProgressEvent();
        }
        return _instance;
    }

    private void resetFlags() {
        _routeToCount = 0;
    }

    public void incrementRouteTo() {
        ++_routeToCount;
    }

    public void saveEvent(boolean hasDestination) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_destination", hasDestination);
        bundle.putString("route_to", getBucketedCount(_routeToCount));
        FirebaseAnalyticsManager.instance().logEvent("send_progress" ,bundle);
        resetFlags();
    }
}
