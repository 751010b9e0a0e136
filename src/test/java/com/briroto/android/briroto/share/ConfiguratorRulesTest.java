package com.briroto.android.briroto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The configurator's own checks before a share goes out. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfiguratorRulesTest {

    /** Send with no recipient: the "no recipients" message, and nothing is sent. */
    @Test
    public void shareWithoutRecipientsIsRefused() throws Exception {
        try (MainScreen s = Screens.open()) {
            Screens.tap(s, R.id.g_button);
            Screens.tap(s, s.activity.getString(R.string.share_location));
            shadowOf(s.activity).clickMenuItem(R.id.menuitem_send);
            s.idle();
            assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains(s.activity.getString(R.string.send_no_recipients)));
            Screens.answer(s, AlertDialog.BUTTON_POSITIVE);
            assertEquals(0, G.get().getBriroto().getHistoryManager().getTickets().length());
        }
    }

    /** Typed text is added as a recipient only when it reads as an address; a duplicate is not added twice. */
    @Test
    public void onlyTypedAddressesBecomeRecipientsOnce() throws Exception {
        try (MainScreen s = Screens.open()) {
            Screens.tap(s, R.id.g_button);
            Screens.tap(s, s.activity.getString(R.string.share_location));
            Screens.tap(s, R.id.layout_recipients);
            for (String typed : new String[] {"hello there", "ann@example.com", "ann@example.com", "2065550123"}) {
                Screens.type(s, typed);
            }
            assertTrue(Screens.texts(s.activity.getWindow().getDecorView()).contains(s.activity.getString(R.string.recipients_selected, "2")));
        }
    }

    /** A recipient search that finds nobody says so, not that it is still searching. */
    @Test
    public void searchWithNoMatchSaysNoneFound() throws Exception {
        try (MainScreen s = Screens.open()) {
            Screens.tap(s, R.id.g_button);
            Screens.tap(s, s.activity.getString(R.string.share_location));
            Screens.tap(s, R.id.layout_recipients);
            Screens.type(s, "zzz");
            String shown = Screens.texts(s.activity.getWindow().getDecorView());
            assertTrue(shown, shown.contains(s.activity.getString(R.string.contacts_none)));
        }
    }
}
