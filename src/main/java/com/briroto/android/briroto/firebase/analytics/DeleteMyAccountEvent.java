/*
 * Logs an account_deleted event with no parameters through the shared manager, swallowing any
 * exception so the caller carries on.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class DeleteMyAccountEvent {

    public static void saveEvent() {
        try {
            Bundle b = new Bundle();
            FirebaseAnalyticsManager.instance().logEvent("account_deleted", b);
        } catch (Exception e) {
            // ignore
        }
    }

}
