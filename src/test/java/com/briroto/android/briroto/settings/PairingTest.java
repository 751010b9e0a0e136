package com.briroto.android.briroto.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.PairingActivity;
import com.briroto.android.briroto.PairingNotification;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogPairingConfirmation;
import com.briroto.android.briroto.dialogs.MainScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** A device's linking pin comes as a notification; confirming it claims the pin on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PairingTest {

    @Test
    public void confirmingTheNotifiedPinLinksTheDevice() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            // the device asks the server for a pin and hands it over (as the watch link does)
            String pin = new JSONObject(Phone.serverGet(screen, "account/pairing?api_key=stand-in-key"))
                    .getJSONObject("response").getString("code");
            new PairingNotification(null, pin, "Watch").show();
            NotificationManager notifications = (NotificationManager) screen.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = shadowOf(notifications).getAllNotifications().get(shadowOf(notifications).size() - 1);
            // Android 8 and later post no notification whose channel the app has not made.
            assertNotNull(notifications.getNotificationChannel(String.valueOf(shown.getChannelId())));
            ActivityController<PairingActivity> opened = Robolectric.buildActivity(PairingActivity.class,
                    shadowOf(shown.contentIntent).getSavedIntent()).setup();
            PairingActivity pairing = opened.get();
            Phone.idle(pairing);
            opened.pause().resume(); // back from the background: still the one prompt
            Phone.idle(pairing);
            assertEquals(1, pairing.getSupportFragmentManager().getFragments().stream().filter(DialogPairingConfirmation.class::isInstance).count());
            DialogPairingConfirmation dialog = (DialogPairingConfirmation) pairing.getSupportFragmentManager().findFragmentByTag("PairingCodeDialog");
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Phone.idle(pairing);
            TextView message = dialog.getDialog().findViewById(R.id.comfirm_message);
            for (int i = 0; i < 40 && !message.getText().toString().equals(pairing.getString(R.string.linking_successful))
                    && !message.getText().toString().equals(pairing.getString(R.string.linking_failed)); i++) {
                Phone.idle(pairing); // the server's answer to the claim sets the message
            }
            assertEquals(pairing.getString(R.string.linking_successful), message.getText().toString());
            // a pin is good once
            assertEquals("failure", Phone.serverResult(screen, "account/pairing/" + pin + "/confirm", G.get().getBriroto().getAccessToken(), "POST"));
        }
    }
}
