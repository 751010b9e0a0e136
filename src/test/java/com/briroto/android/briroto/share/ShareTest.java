package com.briroto.android.briroto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.PlaceBuilder;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.platform.PoiHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Sharing my location from the G menu's "share location" through the configurator. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Test
    public void shareToTypedRecipientsWithDestinationAndMessageReachesTheServer() throws Exception {
        try (MainScreen s = Screens.open()) {
            PoiHelpers.savePlace(new PlaceBuilder(47.6097, -122.3422, "Pike Market"), null, "custom");
            Screens.tap(s, R.id.g_button);
            Screens.tap(s, s.activity.getString(R.string.share_location));
            Screens.tap(s, R.id.layout_recipients);
            for (String address : new String[] {"+12065550123", "ann@example.com", "!walkers"}) {
                Screens.type(s, address);
            }
            s.activity.getOnBackPressedDispatcher().onBackPressed();
            s.idle();
            Screens.answer(s, AlertDialog.BUTTON_NEGATIVE); // battery optimisation explanation
            Screens.tap(s, R.id.layout_destination);
            Screens.type(s, "pike");
            Screens.tapItem(s, "Pike Market"); // a saved place, found by the server's place search
            Screens.tap(s, R.id.layout_message);
            Screens.type(s, "on my way");

            shadowOf(s.activity).clickMenuItem(R.id.menuitem_send);
            s.idle();
            ((EditText) Screens.dialog().findViewById(R.id.edit_name)).setText("Bob");
            Screens.answer(s, AlertDialog.BUTTON_POSITIVE);
            Screens.waitFor(s, () -> Screens.texts(Screens.dialog().getWindow().getDecorView()).startsWith(s.activity.getString(R.string.send_progress_status_success)));
            Intent text = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

            assertEquals(s.activity.getString(R.string.send_progress_status_success), Screens.texts(Screens.dialog().getWindow().getDecorView()).split("\n")[0]);
            GTicket ticket = G.get().getBriroto().getHistoryManager().getTickets().at(0);
            assertEquals("on my way", ticket.getMessage());
            assertEquals("Pike Market", ticket.getDestination().getName());
            assertEquals(3, ticket.getInvites().length());
            for (GInvite invite : ticket.getInvites()) {
                assertTrue(invite.getUrl(), invite.getUrl().startsWith("https://" + s.server.hostPort() + "/"));
            }
            // The text invite goes out through the messaging app, carrying the message and link.
            assertEquals(Intent.ACTION_SENDTO, text.getAction());
            assertEquals("on my way " + ticket.getInvites().at(0).getUrl(), text.getStringExtra("sms_body"));
        }
    }

    /** The message screen lists every canned message, one row each. */
    @Test
    public void messageScreenListsEveryCannedMessage() throws Exception {
        try (MainScreen s = Screens.open()) {
            Screens.tap(s, R.id.g_button);
            Screens.tap(s, s.activity.getString(R.string.share_location));
            Screens.tap(s, R.id.layout_message);
            String shown = Screens.texts(s.activity.findViewById(R.id.recycler_view));
            String[] messages = s.activity.getResources().getStringArray(R.array.canned_messages);
            for (String canned : messages) {
                assertTrue(shown, shown.contains(canned));
            }
            Screens.tap(s, messages[2]); // the third row, shown
            assertEquals(messages[2], ((TextView) s.activity.findViewById(R.id.text_message)).getText().toString());
        }
    }
}
