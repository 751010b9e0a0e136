package com.briroto.android.briroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import java.util.Stack;
import com.briroto.android.briroto.start.Phone;
import com.briroto.server.StandInServer;
import javax.net.ssl.HttpsURLConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The first run opens the create-account flow; once it is left, a later run opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirstRunTest {

    @Test
    public void firstRunOpensAccountCreationAndALaterRunTheMainScreen() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
            G.get().setServer(4, server.hostPort(), "stand-in-key");

            Phone phone = new Phone();
            phone.home(false);
            phone.follow();
            Activity first = phone.top();
            assertTrue(first instanceof CreateAccountActivity);
            first.findViewById(R.id.accept_button).performClick();
            phone.idle(500);
            first.findViewById(R.id.button_later).performClick();
            phone.idle(500);
            assertTrue(first.isFinishing());

            Phone again = new Phone();
            again.home(false);
            Activity later = again.top();
            assertTrue(later instanceof Briroto);
            assertFalse(later.isFinishing());
            assertTrue(later.findViewById(R.id.g_menu_view).isShown());
            for (int i = 0; i < 40 && !G.get().getBriroto().hasUserAccount(); i++) {
                again.idle(3000); // the account consent asked the server for is kept once it answers
            }
            assertTrue(G.get().getBriroto().hasUserAccount());
        } finally {
            G.get().stop();
            server.stop();
        }
    }

    /** A geo link on the first run asks consent once, over its destination picker, which agreeing leaves open. */
    @Test
    public void aGeoLinkOnTheFirstRunAsksConsentOnceOverTheDestination() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
            G.get().setServer(4, server.hostPort(), "stand-in-key");
            Briroto._processedIntent = false; // a fresh process: its first resume takes the launch intent
            Phone phone = new Phone();
            phone.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:47.61,-122.33")).addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            for (int prompt = 0; prompt < 3; prompt++) { // the location prompts, then the main screen again
                phone.idle(3000);
                phone.follow();
                phone.permissions(true);
            }
            Stack<Fragment> screens = ((Briroto) phone.top())._fragments;
            assertEquals(1, screens.stream().filter(FragmentConsent.class::isInstance).count());
            screens.peek().requireView().findViewById(R.id.accept_button).performClick();
            phone.idle(3000);
            assertTrue(screens.peek() instanceof FragmentDestination);
        } finally {
            G.get().stop();
            server.stop();
        }
    }
}
