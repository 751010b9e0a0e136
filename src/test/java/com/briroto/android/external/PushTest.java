package com.briroto.android.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GConfigPrivate;
import com.briroto.server.StandInServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * P11: the app registers its push token with the server; a share another user sends to this account
 * comes as the server's push, through the manifest's messaging service, to the core, which offers it to the user.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aShareToThisAccountArrivesByPush() throws Exception {
        ShadowChoreographer.setPaused(true);
        StandInServer server = StandInServer.start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        G.get().setServer(4, server.hostPort(), "stand-in-key");
        // another user's phone: its core is made before this app's, and starts first
        GBrirotoPrivate bob = (GBrirotoPrivate) BrirotoFactory.createBriroto(app, server.hostPort(), "stand-in-key", "peer");
        G.get().getBriroto();
        try {
            bob.start();
            bob.setActive(true);
            bob.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
            idleUntil(() -> bob.getHistoryManager().isSynced());
            bob.getUserManager().getSelf().setNickname("Bob");

            Activity account = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            account.findViewById(R.id.accept_button).performClick();
            idle(10);
            account.findViewById(R.id.button_later).performClick();
            start(shadowOf(app).getNextStartedActivity());
            idleUntil(() -> ((GConfigPrivate) G.get().getBriroto().getConfig()).getRegistrationToken("google") != null);

            GTicket share = BrirotoFactory.createTicket(3_600_000, "On my way", null);
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, "Ann", G.get().getSelf().getId()));
            bob.sendTicket(share);
            // well within the app's polling period, the received share is offered to the user
            idleUntil(() -> G.get().getReceivedInvites().getTicketInvites().size() == 1);
            assertEquals("Bob", G.get().getReceivedInvites().getTicketInvites().get(0)._userTicket.getUser().getNickname());
        } finally {
            G.get().stop();
            bob.stop();
            server.stop();
        }
    }

    private Activity start(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle(10);
        // one that finishes at once hands over to the one it started
        return a.isFinishing() ? start(shadowOf(app).getNextStartedActivity()) : a;
    }

    /** Runs the main looper in 100 ms steps (the push service's thread posts there). */
    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
        assertTrue(condition.getAsBoolean());
    }
}
