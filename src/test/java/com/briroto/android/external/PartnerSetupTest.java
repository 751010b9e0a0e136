package com.briroto.android.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.G;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.partners.setup.FragmentPartnerSetupConfigure;
import com.briroto.android.briroto.partners.setup.FragmentPartnerSetupVerify;
import com.briroto.android.briroto.partners.setup.PartnerSetupActivity;
import com.briroto.android.briroto.start.Phone;
import com.briroto.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** P7: a partner (car-maker) app starts the setup screen with its brand, device and callback. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PartnerSetupTest {

    @Test
    public void aPartnerAppStartsBrandedSetupAtThePhoneStep() throws Exception {
        try (MainScreen main = MainScreen.launch()) {
            Activity setup = start(new Intent().putExtra("brand", "Toyota").putExtra("device", "Camry")
                    .putExtra("callback_package", "com.example.car").putExtra("callback_action", "com.example.car.LINKED"));
            main.idle();
            assertTrue(((PartnerSetupActivity) setup).getSupportFragmentManager().getFragments().get(0) instanceof FragmentPartnerSetupVerify);
            assertTrue(((TextView) setup.findViewById(R.id.paragraph_2)).getText().toString().contains("Toyota"));
            assertFalse(setup.isFinishing());

            // without a callback to return to, setup refuses the request
            Activity refused = start(new Intent().putExtra("brand", "Toyota").putExtra("device", "Camry"));
            assertTrue(refused.isFinishing());
        }
    }

    @Test
    public void theTextedCodeVerifiesThePhoneAndTheAccountGoesBackToThePartnerApp() throws Exception {
        try (MainScreen main = MainScreen.launch()) {
            PartnerSetupActivity setup = (PartnerSetupActivity) start(new Intent().putExtra("brand", "Lexus").putExtra("device", "RX")
                    .putExtra("callback_package", "com.example.car").putExtra("callback_action", "com.example.car.LINKED"));
            main.idle();
            ((EditText) setup.findViewById(R.id.country_code)).setText("1");
            ((EditText) setup.findViewById(R.id.address)).setText("6502530002");
            // the server stand-in prints the text message with the code
            PrintStream stdout = System.out;
            ByteArrayOutputStream texted = new ByteArrayOutputStream();
            System.setOut(new PrintStream(texted, true));
            try {
                setup.findViewById(R.id.next_button).performClick();
                // the code screen opens once the server has answered (and texted the code)
                for (int i = 0; i < 10 && setup.findViewById(R.id.code) == null; i++) {
                    main.idle();
                }
            } finally {
                System.setOut(stdout);
            }
            ((EditText) setup.findViewById(R.id.code)).setText(texted.toString().replaceAll("(?s).*: (\\d+)\\s*$", "$1"));
            setup.findViewById(R.id.next_button).performClick();
            // the phone account is listed as soon as the link is asked for; setup finishes once the server has verified it
            for (int i = 0; i < 10 && !setup.isFinishing(); i++) {
                main.idle();
            }
            assertTrue(G.get().isUserVerified());

            // verified, setup starts over from the partner's intent and offers to link
            Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            G.get().getBriroto().getFavoritesManager().addFavorite(BrirotoFactory.createTicket(900_000, "Home", null));
            PartnerSetupActivity linking = Robolectric.buildActivity(PartnerSetupActivity.class, again).setup().get();
            main.idle();
            assertTrue(linking.getSupportFragmentManager().getFragments().get(0) instanceof FragmentPartnerSetupConfigure);
            ResolveInfo partnerApp = new ResolveInfo();
            partnerApp.activityInfo = new ActivityInfo();
            partnerApp.activityInfo.packageName = "com.example.car";
            partnerApp.activityInfo.name = "com.example.car.Linked";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent("com.example.car.LINKED").setPackage("com.example.car"), partnerApp);
            linking.findViewById(R.id.link_button).performClick();
            Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.example.car.LINKED", callback.getAction());
            assertEquals("com.example.car", callback.getPackage());
            assertNotNull(callback.getStringExtra("un"));
            assertNotNull(callback.getStringExtra("psw"));
        }
    }

    @Test
    public void aBrandWithNoLookOfItsOwnTakesThePhoneAndTheCode() throws Exception {
        try (MainScreen main = MainScreen.launch()) {
            PartnerSetupActivity setup = (PartnerSetupActivity) start(new Intent().putExtra("brand", "Honda").putExtra("device", "Civic")
                    .putExtra("callback_package", "com.example.car").putExtra("callback_action", "com.example.car.LINKED"));
            main.idle();
            ((EditText) setup.findViewById(R.id.country_code)).setText("1");
            ((EditText) setup.findViewById(R.id.address)).setText("6502530002");
            setup.findViewById(R.id.next_button).performClick();
            for (int i = 0; i < 10 && setup.findViewById(R.id.code) == null; i++) {
                main.idle();
            }
            ((EditText) setup.findViewById(R.id.code)).setText("123456");
            assertFalse(setup.isFinishing());
        }
    }

    @Test
    public void onAFreshPhoneSetupAsksForConsentAndGoesOnOnceTheLinkedAccountsSync() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
            G.get().setServer(4, server.hostPort(), "stand-in-key");
            Phone phone = new Phone();
            phone.deliver(new Intent().setClassName(RuntimeEnvironment.getApplication(), PartnerSetupActivity.class.getName())
                    .putExtra("brand", "Toyota").putExtra("device", "Camry")
                    .putExtra("callback_package", "com.example.car").putExtra("callback_action", "com.example.car.LINKED"));
            phone.idle(500);
            PartnerSetupActivity setup = (PartnerSetupActivity) phone.top();
            setup.findViewById(R.id.accept_button).performClick();
            for (int i = 0; i < 100 && !(setup.getSupportFragmentManager().getFragments().get(0) instanceof FragmentPartnerSetupVerify); i++) {
                phone.idle(500);
            }
            assertTrue(setup.getSupportFragmentManager().getFragments().get(0) instanceof FragmentPartnerSetupVerify);
        } finally {
            G.get().stop();
            server.stop();
        }
    }

    private static Activity start(Intent extras) {
        extras.setClassName(RuntimeEnvironment.getApplication(), PartnerSetupActivity.class.getName());
        return Robolectric.buildActivity(PartnerSetupActivity.class, extras).setup().get();
    }
}
