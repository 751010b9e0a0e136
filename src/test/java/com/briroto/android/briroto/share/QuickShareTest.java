package com.briroto.android.briroto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.notifications.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** A quick share from the map, its ongoing notification and that notification's +15 and End. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickShareTest {

    @Test
    public void quickShareShowsOngoingNotificationWhoseActionsExtendAndEndIt() throws Exception {
        try (MainScreen s = Screens.open()) {
            // The app started its notification service; the system runs it.
            ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, Screens.startedNotificationService(false)).create();

            Screens.tap(s, R.id.quick_share_fab);
            assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).startsWith(s.activity.getString(R.string.quick_share_title)));
            Screens.answer(s, AlertDialog.BUTTON_POSITIVE); // the intro's "quick share" sends at once
            Screens.waitFor(s, () -> Screens.texts(Screens.dialog().getWindow().getDecorView()).startsWith(s.activity.getString(R.string.send_progress_status_success)));
            GTicket ticket = G.get().getBriroto().getHistoryManager().getTickets().at(0);
            assertTrue(ticket.isActive());

            Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals(2, ongoing.actions.length);
            long expires = ticket.getExpireTime();
            ongoing.actions[0].actionIntent.send(); // +15
            service.withIntent(Screens.startedNotificationService(true)).startCommand(0, 2);
            Screens.waitFor(s, () -> ticket.getExpireTime() > expires);
            assertEquals(15 * 60000, ticket.getExpireTime() - expires, 1000);

            ongoing.actions[1].actionIntent.send(); // end
            service.withIntent(Screens.startedNotificationService(true)).startCommand(0, 3);
            Screens.waitFor(s, () -> !ticket.isActive());
        }
    }
}
