/*
 * Shared base for the analytics event classes, giving them the "Yes" or "No" text used in event
 * values.
 */
package com.briroto.android.briroto.localytics;

public class LocalyticsEvent {
    protected static String yesNo(boolean value) {
        return value ? "Yes" : "No";
    }
}
