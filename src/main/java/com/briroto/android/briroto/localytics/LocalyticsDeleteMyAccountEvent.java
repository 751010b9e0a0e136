/*
 * Tags an "Account deleted" event and ignores any exception thrown by the analytics call.
 */
package com.briroto.android.briroto.localytics;

import com.localytics.android.Localytics;

public class LocalyticsDeleteMyAccountEvent extends LocalyticsEvent {
    public static void sendDeleteFinishedEvent() {
        try {
            Localytics.tagEvent("Account deleted");
        } catch (Exception e) {
            // Ignore Localytics failure.
        }
    }
}
