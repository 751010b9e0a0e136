package com.briroto.android.briroto.groups;

import static com.briroto.android.briroto.groups.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** J10 (request someone's location) and J11 (answer a request), the app and a second user. */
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

    /** The peer asks for the app user's location through a link and the app user opens it. */
    private static DialogSharePrompt requestFromPeer(MainScreen screen, GBrirotoPrivate peer, GInvite[] link) throws Exception {
        GTicket wanted = BrirotoFactory.createTicket(900000, "Where are you?", null);
        wanted.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, "Bob", peer.getUserManager().getSelf().getId()));
        link[0] = BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
        link[0].setRequestTicket(wanted);
        GTicket request = BrirotoFactory.createTicket(0, null, null);
        request.addInvite(link[0]);
        peer.requestTicket(request);
        waitFor(screen, () -> link[0].getUrl() != null);
        open(screen, link[0].getUrl());
        waitFor(screen, () -> G.get().getWindowManager().getCurrentDialog() instanceof DialogSharePrompt);
        return (DialogSharePrompt) G.get().getWindowManager().getCurrentDialog();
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
            GInvite[] link = new GInvite[1];
            DialogSharePrompt prompt = requestFromPeer(screen, peer, link);
            ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            screen.idle();
            assertFalse(top(screen) instanceof FragmentConfigurator);
            assertEquals(0, G.get().getBriroto().getHistoryManager().getTickets().length());

            prompt = requestFromPeer(screen, peer, link);
            ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.idle();
            assertTrue(top(screen) instanceof FragmentConfigurator);
            // The share it opens goes to the requester.
            assertEquals("Bob", ((TextView) top(screen).getView().findViewById(R.id.text_recipients)).getText().toString());
            shadowOf(screen.activity).clickMenuItem(R.id.menuitem_send);
            // It answers the request on the server stand-in: the requester's link now shows the app user.
            GInvite sent = G.get().getBriroto().getHistoryManager().getTickets().at(0).getInvites().at(0);
            waitFor(screen, () -> sent.getCode() != null);
            assertEquals(peer.getUserManager().getSelf().getId(), sent.getAddress());
            peer.decodeInvite(link[0].getUrl(), 0);
            String me = G.get().getBriroto().getUserManager().getSelf().getId();
            waitFor(screen, () -> peer.getUserManager().findUserByUserId(me) != null && peer.getUserManager().findUserByUserId(me).getActive() != null);
        } finally {
            peer.stop();
        }
    }
}
