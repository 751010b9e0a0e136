package com.briroto.android.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.start.Phone;
import com.briroto.android.intent.View;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Another app's view intent names share codes; the view opens them and follows the share on its map. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ViewApiTest {

    @Test
    public void aViewIntentOpensTheCodesAndFollowsTheShare() throws Exception {
        ShadowChoreographer.setPaused(true);
        try (MainScreen main = MainScreen.launch()) {
            GTicket ticket = BrirotoFactory.createTicket(3_600_000, "Lunch", null);
            GInvite link = BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
            ticket.addInvite(link);
            G.get().sendTicket(ticket);
            for (int i = 0; i < 10 && link.getCode() == null; i++) {
                main.idle();
            }
            Intent in = new Intent().setClassName(RuntimeEnvironment.getApplication(), View.class.getName())
                    .putExtra("codes", new String[] {link.getCode(), link.getCode().toLowerCase(), ""});
            View view = Robolectric.buildActivity(View.class, in).setup().get();
            // the code is followed once the server's answer to its decoding is in
            for (int i = 0; i < 10 && view.brirotoLayer.getActive() == null; i++) {
                main.idle();
            }
            // the share's code is found in the history: its sender (this user) is followed with it
            GGroupMember active = view.brirotoLayer.getActive();
            assertTrue(active.getUser().isSelf());
            assertEquals(link.getCode(), active.getTicket().getInvites().at(0).getCode());
            assertTrue(view.listeners.isEmpty());
        }
    }

    /** A second view intent reaches the open view: what it shows stays when the view is stopped and started again. */
    @Test
    public void aNewViewIntentStaysAfterARestart() throws Exception {
        ShadowChoreographer.setPaused(true);
        try (MainScreen main = MainScreen.launch()) {
            Intent first = new Intent().setClassName(RuntimeEnvironment.getApplication(), View.class.getName());
            ActivityController<View> controller = Robolectric.buildActivity(View.class, first).setup();
            controller.newIntent(new Intent(first).putExtra("flags", 1L));
            GGroupMember self = controller.get().brirotoLayer.getActive();
            assertNotNull(self);
            controller.pause().stop().restart().resume();
            assertSame(self, controller.get().brirotoLayer.getActive());
        }
    }

    /** Another app's view intent is the first run: the core's consent request finds no screen stack there and leaves it open. */
    @Test
    public void aViewIntentOnTheFirstRunOpensItsMap() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
            G.get().setServer(4, server.hostPort(), "stand-in-key");
            Phone phone = new Phone();
            phone.deliver(new Intent().setClassName(RuntimeEnvironment.getApplication(), View.class.getName())
                    .putExtra("codes", new String[] {"BBBBBB"}).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            phone.idle(3000);
            assertTrue(phone.top() instanceof View);
            assertFalse(phone.top().isFinishing());
        } finally {
            G.get().stop();
            server.stop();
        }
    }

    @Test
    public void aViewIntentFollowsAnotherUsersShareByItsCode() throws Exception {
        ShadowChoreographer.setPaused(true);
        StandInServer server = StandInServer.start(0);
        // another user's phone: its core is made before this app's and started after it
        GBrirotoPrivate bob = (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.hostPort(), "stand-in-key", "peer");
        try (MainScreen main = MainScreen.launch(server)) {
            bob.start();
            bob.setActive(true);
            bob.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
            for (int i = 0; i < 10 && !bob.getHistoryManager().isSynced(); i++) {
                main.idle();
            }
            bob.getUserManager().getSelf().setNickname("Bob");
            GTicket ticket = BrirotoFactory.createTicket(3_600_000, "Lunch", null);
            GInvite link = BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
            ticket.addInvite(link);
            bob.sendTicket(ticket);
            for (int i = 0; i < 10 && link.getCode() == null; i++) {
                main.idle();
            }
            Intent in = new Intent().setClassName(RuntimeEnvironment.getApplication(), View.class.getName())
                    .putExtra("codes", new String[] {link.getCode()});
            View view = Robolectric.buildActivity(View.class, in).setup().get();
            for (int i = 0; i < 10 && view.brirotoLayer.getActive() == null; i++) {
                main.idle();
            }
            // the code is decoded by the server and Bob, with his share, is followed on the view's map
            GGroupMember active = view.brirotoLayer.getActive();
            assertEquals("Bob", active.getUser().getNickname());
            assertEquals(link.getCode(), active.getTicket().getCode());
            assertTrue(view.listeners.isEmpty());
        } finally {
            bob.stop();
        }
    }
}
