/*
 * Logs premium notification analytics events through the single INSTANCE, attaching the
 * notification name under "notification_name". Received and sent notifications use separate event
 * names. Any exception while building or logging the event is swallowed, so callers never see a
 * failure.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public final class TicketViewerEvent {
    public static final int $stable = 0;
    public static final TicketViewerEvent INSTANCE = new TicketViewerEvent();

    private TicketViewerEvent() {
    }

    public final void saveNotificationReceivedEvent(String notificationName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("notification_name", notificationName);
            FirebaseAnalyticsManager.instance().logEvent("premium_notification_received", bundle);
        } catch (Exception e) {
        }
    }

    public final void saveNotificationSentEvent(String notificationName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("notification_name", notificationName);
            FirebaseAnalyticsManager.instance().logEvent("premium_notification_send", bundle);
        } catch (Exception e) {
        }
    }
}
