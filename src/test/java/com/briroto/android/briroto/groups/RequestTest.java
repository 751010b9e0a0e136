package com.briroto.android.briroto.groups;

import static com.briroto.android.briroto.groups.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.content.ClipboardManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentRequestConfigurator;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogSharePrompt;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.notifications.NotificationService;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNotificationManager;

/** Requesting someone's location and answering a request, the app and a second user. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestTest {

    @Test
    public void requestGoesOutAsALinkAndTheAnswerShows() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = launch(server)) {
            signIn(peer, screen, "Bob");
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            screen.activity.findViewById(R.id.g_button).performClick();
            click(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.request_location));
            screen.idle();
            EditText address = top(screen).getView().findViewById(R.id.cet);
            address.setText("+16505550101");
            address.onEditorAction(EditorInfo.IME_ACTION_DONE);
            screen.idle();
            assertTrue(top(screen) instanceof FragmentRequestConfigurator);
            top(screen).onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_send));
            // This phone cannot send the text message: the app puts the request link on the clipboard.
            ClipboardManager clipboard = screen.activity.getSystemService(ClipboardManager.class);
            waitFor(screen, clipboard::hasPrimaryClip);
            Matcher link = Pattern.compile("https://\\S+").matcher(clipboard.getPrimaryClip().getItemAt(0).getText());
            assertTrue(link.find());

            // The other side opens it and shares as asked.
            GUserTicket[] asked = new GUserTicket[1];
            peer.addListener((briroto, type, events, obj) -> { if (1 == type && 0 != (events & 0x200000)) asked[0] = (GUserTicket) obj; });
            peer.decodeInvite(link.group(), 0);
            waitFor(screen, () -> asked[0] != null);
            GTicket answer = BrirotoFactory.createTicket(900000, null, null);
            for (GInvite wanted : asked[0].getTicket().getInvites()) {
                GInvite invite = BrirotoFactory.createInvite(wanted.getType(), wanted.getName(), wanted.getAddress());
                invite.setReference(wanted.getReference());
                answer.addInvite(invite);
            }
            assertTrue(peer.sendTicket(answer));
            waitFor(screen, () -> answer.getInvites().at(0).getCode() != null);

            // The requester opens its link again: the answer shows.
            open(screen, link.group());
            String peerId = peer.getUserManager().getSelf().getId();
            waitFor(screen, () -> G.get().getBriroto().getUserManager().findUserByUserId(peerId) != null);
            waitFor(screen, () -> "Bob".equals(G.get().getBriroto().getUserManager().findUserByUserId(peerId).getNickname()));
        } finally {
            peer.stop();
        }
    }

    /** The peer asks for the app user's location through the invite given (a link, or to the app user's account). */
    private static GInvite requestFromPeer(MainScreen screen, GBrirotoPrivate peer, GInvite asking) throws Exception {
        GTicket wanted = BrirotoFactory.createTicket(900000, "Where are you?", null);
        wanted.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, "Bob", peer.getUserManager().getSelf().getId()));
        asking.setRequestTicket(wanted);
        GTicket request = BrirotoFactory.createTicket(0, null, null);
        request.addInvite(asking);
        peer.requestTicket(request);
        waitFor(screen, () -> asking.getUrl() != null);
        return asking;
    }

    @Test
    public void acceptingARequestSharesWithTheRequesterAndIgnoringSendsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = launch(server)) {
            signIn(peer, screen, "Bob");
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            G.get().getBriroto().getUserManager().getSelf().setNickname("Ann");
            shadowOf(screen.activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(screen.activity.getPackageName(), true);
            open(screen, requestFromPeer(screen, peer, BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null)).getUrl());
            waitFor(screen, () -> G.get().getWindowManager().getCurrentDialog() instanceof DialogSharePrompt);
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            screen.idle();
            assertFalse(top(screen) instanceof FragmentConfigurator);
            assertEquals(0, G.get().getBriroto().getHistoryManager().getTickets().length());

            // In the background (its last screen stopped, GActivity sets it inactive), a request to the app user's account
            // is told in a notification by the app's service.
            Robolectric.buildService(NotificationService.class).create();
            G.get().setActive(false);
            waitFor(screen, () -> !G.get().getBriroto().isActive());
            BrirotoService._briroto = G.get().getBriroto(); // the process's one push token is the app's
            String me = G.get().getBriroto().getUserManager().getSelf().getId();
            GInvite asked = requestFromPeer(screen, peer, BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, "Ann", me));
            ShadowNotificationManager notifications = shadowOf(screen.activity.getSystemService(NotificationManager.class));
            waitFor(screen, () -> notifications.size() == 1);
            assertEquals("Bob", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
            // Back in the app, the prompt; its share goes to the requester.
            G.get().setActive(true);
            waitFor(screen, () -> G.get().getWindowManager().getCurrentDialog() instanceof DialogSharePrompt);
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.idle();
            assertEquals("Bob", ((TextView) top(screen).getView().findViewById(R.id.text_recipients)).getText().toString());
            shadowOf(screen.activity).clickMenuItem(R.id.menuitem_send);
            // It answers the request on the server stand-in: the requester's request now shows the app user.
            GInvite sent = G.get().getBriroto().getHistoryManager().getTickets().at(0).getInvites().at(0);
            waitFor(screen, () -> sent.getCode() != null);
            assertEquals(peer.getUserManager().getSelf().getId(), sent.getAddress());
            peer.decodeInvite(asked.getUrl(), 0);
            waitFor(screen, () -> peer.getUserManager().findUserByUserId(me) != null && peer.getUserManager().findUserByUserId(me).getActive() != null);
        } finally {
            peer.stop();
        }
    }
}
