package com.briroto.android.briroto.places;

import static com.briroto.android.briroto.billing.PremiumTagTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.briroto.android.core.GArray;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentHistoryCompose;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** My shares listed in the history once they end, and one sent again from there. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    @Test
    public void endedShareIsListedAndSentAgainFromTheHistory() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            Settings.Global.putFloat(screen.activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
            ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Ui.menu(screen, R.string.share_location);
            screen.activity.findViewById(R.id.layout_recipients).performClick();
            screen.idle();
            EditText to = screen.activity.findViewById(R.id.cet);
            to.setText("cat@example.com");
            to.onEditorAction(EditorInfo.IME_ACTION_DONE);
            screen.activity.onBackPressed();
            screen.idle();
            Ui.send(screen);
            ((DrawerLayout) screen.activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.auto_history_title));
            screen.idle();
            assertTrue(Ui.top(screen.activity) instanceof FragmentHistoryCompose);
            View list = Ui.top(screen.activity).getView();
            assertTrue(MainScreen.composeTexts(list).contains("cat@example.com"));
            Ui.click(list, screen.activity.getString(R.string.history_button_expire));
            // The row turns once the end is in, which can wait for the server's answer to the share.
            waitFor(screen, () -> MainScreen.composeTexts(list).contains(screen.activity.getString(R.string.history_button_resend)));
            assertFalse("a nameless share is titled by its recipients", MainScreen.composeTexts(list).contains(screen.activity.getString(R.string.ticket_no_name)));
            Ui.click(list, screen.activity.getString(R.string.history_button_resend));
            screen.idle();
            assertTrue(Ui.top(screen.activity) instanceof FragmentConfigurator);
            Ui.send(screen);
            GArray<GTicket> tickets = G.get().getBriroto().getHistoryManager().getTickets();
            assertEquals(2, tickets.length());
            assertEquals("the resent share has the duration the ended one was made with", 1800000L, tickets.at(0).getDuration());
            for (GTicket ticket : tickets) {
                assertEquals("cat@example.com", ticket.getInvites().at(0).getAddress());
            }
            // The resent one made on the server (its id) before it is ended: an end before that is never sent, and the share stays expiring.
            waitFor(screen, () -> tickets.at(0).getId() != null && tickets.at(1).getId() != null);
            ((DrawerLayout) screen.activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.auto_history_title));
            screen.idle();
            View again = Ui.top(screen.activity).getView();
            Ui.click(again, screen.activity.getString(R.string.history_button_expire));
            // Delete shows at once; the share takes it once the server has ended it (expiring, 32, until then).
            waitFor(screen, () -> MainScreen.composeTexts(again).contains(screen.activity.getString(R.string.quick_menu_delete)) && tickets.at(0).getState() == 64);
            Ui.click(again, screen.activity.getString(R.string.quick_menu_delete)); // an ended share leaves the history
            waitFor(screen, () -> G.get().getBriroto().getHistoryManager().getTickets().length() < 2); // on the server's answer
            assertEquals(1, G.get().getBriroto().getHistoryManager().getTickets().length());
        }
    }
}
