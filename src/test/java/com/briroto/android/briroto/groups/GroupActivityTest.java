package com.briroto.android.briroto.groups;

import static com.briroto.android.briroto.groups.Screens.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GInvite;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Group activity told to the app. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupActivityTest {

    /** With the app in the peer's group, an invite the peer adds and the peer starting to share are told in snacks. */
    @Test
    public void inviteAndSharingAreToldOnTheMainScreen() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = launch(server)) {
            signIn(peer, screen, "Bob");
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            GCard card = joinPeersGroup(screen, peer, "Family", "+16505550124");
            // Both cores share this process's push token; the pushes are the app's (the peer started last).
            BrirotoService._briroto = G.get().getBriroto();
            GCardInvite own = BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
            G.get().getBriroto().getCardManager().findCardByCardId(card.getId()).sendCardInvite(own);
            waitFor(screen, () -> own.getInvite().getUrl() != null);
            card.sendCardInvite(BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_EMAIL, null, "ann@example.com")));
            String invited = G.getStr(R.string.group_invite_created_1s_2s_3s, "Bob", "ann@example.com", "Family");
            // Short steps, as many as Screens.waitFor's (300 are ~3 s of real time: too few for the server and the push on a slow machine).
            for (int i = 0; !invited.equals(snack()); i++) {
                // Nothing is told before it: the app user's own invite is not.
                assertTrue("told: " + snack(), i < 2400 && snack() == null);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            GCardTicketBuilder sharing = BrirotoFactory.createCardTicketBuilder(1);
            sharing.setTicket(BrirotoFactory.createTicket(1800000, null, null));
            card.startSharing(sharing.getCardTicket());
            String told = G.getStr(R.string.group_member_started_sharing_detail_1s_2s, "Bob", "Family");
            // The snack stays 3 s, less than one screen.idle(): look in short steps.
            for (int i = 0; find(G.get().getWindowManager().getCurrentActivity().getWindow().getDecorView(), told) == null; i++) {
                assertTrue("no snack: " + told, i < 2400);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } finally {
            peer.stop();
        }
    }

    /** In the background, the peer starting to share is told in a system notification on a channel the app has made. */
    @Test
    public void sharingInTheBackgroundIsNotifiedOnAChannel() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = launch(server)) {
            signIn(peer, screen, "Bob");
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            GCard card = joinPeersGroup(screen, peer, "Family", "+16505550124");
            BrirotoService._briroto = G.get().getBriroto();
            G.get().setActive(false);
            waitFor(screen, () -> !G.get().getBriroto().isActive());
            GCardTicketBuilder sharing = BrirotoFactory.createCardTicketBuilder(1);
            sharing.setTicket(BrirotoFactory.createTicket(1800000, null, null));
            card.startSharing(sharing.getCardTicket());
            NotificationManager manager = screen.activity.getSystemService(NotificationManager.class);
            String title = G.getStr(R.string.group_member_started_sharing);
            Supplier<Notification> told = () -> shadowOf(manager).getAllNotifications().stream()
                    .filter(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().orElse(null);
            waitFor(screen, () -> told.get() != null);
            // Android 8 and later post no notification whose channel the app has not made.
            String channel = told.get().getChannelId();
            assertTrue("channel " + channel, channel != null && manager.getNotificationChannel(channel) != null);
        } finally {
            peer.stop();
        }
    }

    private static String snack() {
        TextView text = G.get().getWindowManager().getCurrentActivity().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
