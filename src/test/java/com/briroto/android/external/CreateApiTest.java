package com.briroto.android.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.start.Phone;
import com.briroto.android.intent.Create;
import com.briroto.server.StandInServer;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Another app's intent creates a share with recipients, duration and message and hears its events. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CreateApiTest {
    static final String EVENT = "com.example.partner.SHARE_EVENT";

    @Test
    public void anotherAppsIntentCreatesAShareAndGetsItsEvents() throws Exception {
        // the main screen's broadcasting ring animates for as long as a share is active
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (MainScreen main = MainScreen.launch()) {
            Intent in = new Intent().setClassName(app, Create.class.getName())
                    .putExtra("flags", 0x20000000L)
                    .putExtra("callback_package", "com.example.partner")
                    .putExtra("callback_action", EVENT)
                    .putExtra("context", "order-7")
                    .putExtra("duration", 1_800_000L)
                    .putExtra("message", "On my way")
                    .putExtra("recipients", new String[] {"[{\"type\":\"link\"}]"});
            Create create = Robolectric.buildActivity(Create.class, in).setup().get();
            main.idle();
            create.findViewById(R.id.button_create).performClick();
            main.idle();
            // the first share asks for a nickname
            AlertDialog nickname = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) nickname.findViewById(R.id.edit_name)).setText("Dana");
            nickname.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the share is sent once the server has made it and its link; then the screen finishes
            for (int i = 0; i < 10 && !create.isFinishing(); i++) {
                main.idle();
            }

            List<String> events = new ArrayList<>();
            Intent last = null;
            for (Intent out : shadowOf(app).getBroadcastIntents()) {
                if (EVENT.equals(out.getAction())) {
                    events.add(out.getStringExtra("event"));
                    last = out;
                }
            }
            assertEquals(List.of("creating", "created", "done_sending"), events);
            assertEquals("com.example.partner", last.getPackage());
            assertEquals("order-7", last.getStringExtra("context"));
            assertEquals("On my way", last.getStringExtra("message"));
            assertEquals(1_800_000L, last.getLongExtra("duration", 0));
            assertTrue(last.getStringArrayExtra("recipients")[0].contains("https:\\/\\/" + main.server.hostPort() + "\\/"));
            assertTrue(create.isFinishing());
        }
    }

    @Test
    public void consentGivenInsideTheApiIsNotAskedAgainWhenTheAppIsOpened() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
            G.get().setServer(4, server.hostPort(), "stand-in-key");
            Phone phone = new Phone();
            phone.deliver(new Intent().setClassName(RuntimeEnvironment.getApplication(), Create.class.getName()));
            phone.idle(500);
            phone.top().findViewById(R.id.accept_button).performClick();
            phone.idle(500);
            phone.home(false); // the launcher icon opens the main screen, not the first run's consent
            assertTrue(String.valueOf(phone.top()), phone.top() instanceof Briroto);
        } finally {
            G.get().stop();
            server.stop();
        }
    }
}
