package com.briroto.android.partners;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.dialogs.DialogSharePrompt;
import com.briroto.android.briroto.partners.projectb.ProviderService;
import com.briroto.devices.GearWatchStandIn;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Incoming texts, read by the Gear watch's phone side (partners.projectb.SmsParser). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SmsTest
{
    /** An incoming text's SMS-DELIVER PDU (no service centre, UCS-2 text) from this +number. */
    private static byte[] pdu(String from, String text)
    {
        String digits = from.substring(1);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        pdu.write(digits.length());
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2)
        {
            pdu.write(((i + 1 < digits.length()) ? digits.charAt(i + 1) - '0' : 0xF) << 4 | (digits.charAt(i) - '0'));
        }
        byte[] head = {0, 8, 0x62, 0x21, 0x71, (byte)0x80, 0, 0, 0};
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(head, 0, head.length);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /**
     * Once a Gear watch has connected, the app reads incoming texts (when the user lets it parse
     * "where are you"): one asking where I am becomes a location request from its sender, prompted
     * on the phone and shown on the watch.
     */
    @Test
    public void textAskingWhereIAmBecomesRequest() throws Exception
    {
        try (Shares shares = new Shares())
        {
            // The onboarding alert on the main screen is closed.
            ((AlertDialog)G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            G.get().putPref("parse_where_are_you", true);
            G.get().commitPrefs();
            ProviderService agent = Robolectric.buildService(ProviderService.class).create().get();
            assertTrue(new GearWatchStandIn("gear-1", "2.0").connect(agent));
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[] {pdu("+12065550123", "Hi! Where are you?")}).putExtra("format", "3gpp"));
            Shares.waitFor(() -> G.get().getWindowManager().getCurrentDialog() instanceof DialogSharePrompt);
            // The watch shows it too, from the sender's number.
            assertTrue(SrnRichNotificationManager.getNotifications().stream().anyMatch(n -> n.getTitle().contains("+12065550123")));
        }
    }
}
