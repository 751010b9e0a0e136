package com.briroto.android.briroto.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.notifications.NotificationService;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The notifications for a share someone sends me and for my arrival at my share's destination. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest {

    /** The posted notification with this title, or null. */
    private static Notification posted(MainScreen s, int title) {
        NotificationManager manager = (NotificationManager) s.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (s.activity.getString(title).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void shareFromBobToMyAccountIsNotified() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate bob = (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.hostPort(), "stand-in-key", "peer");
        try (MainScreen s = Screens.open(server, bob)) {
            Robolectric.buildService(NotificationService.class, Screens.startedNotificationService(false)).create();
            GTicket share = BrirotoFactory.createTicket(3600000, "On my way", null);
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, "Me", G.get().getSelf().getId()));
            bob.sendTicket(share);

            Screens.waitFor(s, () -> posted(s, com.briroto.android.briroto.R.string.briroto_from) != null);
            assertEquals("Bob", posted(s, com.briroto.android.briroto.R.string.briroto_from).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            bob.stop();
        }
    }

    @Test
    public void arrivalAtMyShareDestinationIsNotified() throws Exception {
        try (MainScreen s = Screens.open()) {
            Robolectric.buildService(NotificationService.class, Screens.startedNotificationService(false)).create();
            GTicket share = BrirotoFactory.createTicket(3600000, "On my way", BrirotoFactory.createPlace(47.6097, -122.3422, "Pike Market"));
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
            G.get().getBriroto().sendTicket(share);
            Screens.waitFor(s, () -> share.getId() != null);

            Screens.arriveAt(s, 47.6097, -122.3422);
            Screens.waitFor(s, () -> posted(s, com.briroto.android.api.R.string.arrived_at_destination) != null);

            // Tapping it ends the share through the core's service.
            posted(s, com.briroto.android.api.R.string.arrived_at_destination).contentIntent.send();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (i.getAction() != null && i.getComponent().getClassName().equals(BrirotoService.class.getName())) {
                    Robolectric.buildService(BrirotoService.class, i).create().startCommand(0, 1);
                }
            }
            Screens.waitFor(s, () -> !share.isActive());
        }
    }
}
