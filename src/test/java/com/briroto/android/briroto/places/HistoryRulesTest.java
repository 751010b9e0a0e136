package com.briroto.android.briroto.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.FragmentHistoryCompose;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The history's rules: rows by latest expiry first; +15 adds a quarter hour, never past 12 hours left. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryRulesTest {
    private static final long HOUR = 3600000L;

    @Test
    public void rowsByLatestExpiryAndExtensionCappedAtTwelveHours() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            GTicket longer = share(screen, "ann@example.com", 12 * HOUR - 20 * 60000); // sent first, ends last
            GTicket shorter = share(screen, "bob@example.com", HOUR);
            ((DrawerLayout) screen.activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.auto_history_title));
            screen.idle();
            assertTrue(Ui.top(screen.activity) instanceof FragmentHistoryCompose);
            View list = Ui.top(screen.activity).getView();
            List<String> texts = MainScreen.composeTexts(list);
            int ann = texts.indexOf("ann@example.com"); // the first row (the screen may show only it)
            assertTrue(texts.toString(), ann >= 0 && !texts.subList(0, ann).contains("bob@example.com"));

            // the first row's +15: 11 h 40 min left becomes 11 h 55 min, then 12 h (not 12 h 10 min)
            Ui.click(list, screen.activity.getString(R.string.history_button_add_15));
            waitForExpiry(screen, longer, 12 * HOUR - 5 * 60000);
            Ui.click(list, screen.activity.getString(R.string.history_button_add_15));
            waitForExpiry(screen, longer, 12 * HOUR);
            assertEquals(HOUR, shorter.getExpireTime() - shorter.getStartTime(), 60000);
        }
    }

    private static GTicket share(MainScreen screen, String address, long duration) throws Exception {
        GTicket ticket = BrirotoFactory.createTicket((int) duration, null, null);
        ticket.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_EMAIL, address, address));
        assertTrue(G.get().getBriroto().sendTicket(ticket));
        for (int i = 0; i < 20 && !ticket.isActive(); i++) {
            screen.idle();
        }
        assertTrue(ticket.isActive());
        return ticket;
    }

    private static void waitForExpiry(MainScreen screen, GTicket ticket, long left) throws Exception {
        for (int i = 0; i < 20 && Math.abs(ticket.getExpireTime() - G.get().getBriroto().getTime() - left) > 60000; i++) {
            screen.idle();
        }
        assertEquals(left, ticket.getExpireTime() - G.get().getBriroto().getTime(), 60000);
    }
}
