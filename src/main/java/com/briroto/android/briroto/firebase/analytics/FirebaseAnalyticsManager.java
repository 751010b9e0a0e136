/*
 * Wraps one FirebaseAnalytics handle in a shared instance, created on first use, that every event
 * class here logs through. init must run before events are sent; until then logEvent and
 * setUserProperty do nothing and the data is dropped.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {

    private static FirebaseAnalyticsManager _instance;

    private FirebaseAnalytics _firebaseAnalytics;

    private FirebaseAnalyticsManager() {}

    public static FirebaseAnalyticsManager instance() {
        if (_instance == null) {
            _instance = new FirebaseAnalyticsManager();
        }

        return _instance;
    }

    /**
     * Calling this again replaces the stored handle with the one for the new context.
     */
    public void init(Context context) {
        _firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String eventName, Bundle params) {
        if (_firebaseAnalytics != null) {
            _firebaseAnalytics.logEvent(eventName, params);
        }
    }

    public void setUserProperty(String propertyName, String value) {
        if (_firebaseAnalytics != null) {
            _firebaseAnalytics.setUserProperty(propertyName, value);
        }
    }

}
