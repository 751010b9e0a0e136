package com.briroto.android.briroto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentMap;
import com.briroto.android.briroto.FragmentSettings;
import com.briroto.android.briroto.FragmentUserDetails;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The details of a person sharing with me; my share modified, extended and stopped from its details screen, opened from the map's card. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {

    private static Object top(MainScreen s) {
        return s.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The texts of the details' invite list (Compose). */
    private static String listed(MainScreen s) {
        View compose = ((ViewGroup) ((ViewGroup) s.activity.findViewById(R.id.invite_list_view)).getChildAt(0)).getChildAt(0);
        return SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) compose).getSemanticsOwner(), false, false).stream()
                .map(n -> String.valueOf(SemanticsConfigurationKt.getOrNull(n.getConfig(), SemanticsProperties.INSTANCE.getText()))).collect(Collectors.joining(" "));
    }

    /** The content descriptions of the details' invite list (Compose). */
    private static String described(MainScreen s) {
        View compose = ((ViewGroup) ((ViewGroup) s.activity.findViewById(R.id.invite_list_view)).getChildAt(0)).getChildAt(0);
        return SemanticsOwnerKt.getAllSemanticsNodes(((ViewRootForTest) compose).getSemanticsOwner(), false, false).stream()
                .map(n -> String.valueOf(SemanticsConfigurationKt.getOrNull(n.getConfig(), SemanticsProperties.INSTANCE.getContentDescription()))).collect(Collectors.joining(" "));
    }

    @Test
    public void myShareIsModifiedExtendedAndStoppedFromItsDetails() throws Exception {
        try (MainScreen s = Screens.open()) {
            Screens.tap(s, R.id.quick_share_fab);
            Screens.answer(s, AlertDialog.BUTTON_POSITIVE); // the intro's "quick share" sends at once
            GTicket ticket = G.get().getBriroto().getHistoryManager().getTickets().at(0);
            Screens.waitFor(s, () -> ticket.getId() != null && ticket.isActive()); // active already while being added; the id comes with the server's expiry
            Screens.answer(s, AlertDialog.BUTTON_POSITIVE);

            Screens.tap(s, R.id.map_fab); // the map menu lists me first
            Screens.tap(s, s.activity.getString(R.string.my_location));
            Screens.tap(s, R.id.user_display_card);
            assertTrue(String.valueOf(top(s)), top(s) instanceof FragmentUserDetails);

            long expires = ticket.getExpireTime();
            Screens.tap(s, R.id.layout_15_minutes);
            Screens.waitFor(s, () -> ticket.getExpireTime() > expires);
            assertEquals(15 * 60000, ticket.getExpireTime() - expires, 1000);

            TextView left = s.activity.findViewById(R.id.text_time_remaining);
            String before = left.getText().toString();
            Screens.tap(s, R.id.layout_modify);
            assertTrue(top(s) instanceof FragmentConfigurator);
            long covered = ticket.getExpireTime();
            ticket.extend(900000L); // as the notification's +15 does while Modify covers the details
            Screens.waitFor(s, () -> ticket.getExpireTime() > covered);
            s.activity.getOnBackPressedDispatcher().onBackPressed();
            s.idle();
            assertNotEquals(before, left.getText().toString()); // drawn again as the details show
            GInvite added = BrirotoFactory.createInvite(GInvite.TYPE_SMS, null, "+12065550124");
            ticket.addInvite(added); // as Modify adds a recipient: the open details list it
            Screens.waitFor(s, () -> added.getCode() != null);
            assertTrue(listed(s), listed(s).contains("+12065550124"));
            Screens.tap(s, R.id.layout_stop_sharing);
            Screens.waitFor(s, () -> !ticket.isActive());
            s.idle();
            assertFalse(described(s), described(s).contains("resend icon")); // an ended share's invites are not sent again
        }
    }

    /** An e-mail recipient added by Modify (the server sends it) is listed by the details shown again. */
    @Test
    public void emailRecipientAddedByModifyIsListed() throws Exception {
        try (MainScreen s = Screens.open()) {
            Screens.tap(s, R.id.quick_share_fab);
            Screens.answer(s, AlertDialog.BUTTON_POSITIVE);
            GTicket ticket = G.get().getBriroto().getHistoryManager().getTickets().at(0);
            Screens.waitFor(s, ticket::isActive);
            Screens.answer(s, AlertDialog.BUTTON_POSITIVE);
            Screens.tap(s, R.id.map_fab);
            Screens.tap(s, s.activity.getString(R.string.my_location));
            Screens.tap(s, R.id.user_display_card);

            Screens.tap(s, R.id.layout_modify);
            Screens.tap(s, R.id.layout_recipients);
            Screens.type(s, "bob@example.com");
            s.activity.getOnBackPressedDispatcher().onBackPressed();
            s.idle();
            shadowOf(s.activity).clickMenuItem(R.id.menuitem_send);
            s.idle();
            Screens.waitFor(s, () -> ticket.getInvites().length() == 2 && ticket.getInvites().at(1).getCode() != null);
            s.idle();
            assertTrue(String.valueOf(top(s)), top(s) instanceof FragmentUserDetails);
            assertTrue(listed(s), listed(s).contains("bob@example.com"));
        }
    }

    /** Modify with no new recipient (only the message cleared) applies the change and closes. */
    @Test
    public void modifyWithoutNewRecipientsClearsTheMessage() throws Exception {
        try (MainScreen s = Screens.open()) {
            GTicket share = BrirotoFactory.createTicket(3600000, "On my way", null);
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
            G.get().getBriroto().sendTicket(share);
            Screens.waitFor(s, () -> share.getId() != null && share.isActive());
            Screens.tap(s, R.id.map_fab);
            Screens.tap(s, s.activity.getString(R.string.my_location));
            Screens.tap(s, R.id.user_display_card);

            Screens.tap(s, R.id.layout_modify);
            ((Fragment) top(s)).getView().findViewById(R.id.layout_message).performClick(); // the configurator's, over the details'
            s.idle();
            ((Fragment) top(s)).getView().findViewById(R.id.imgbut_clear).performClick();
            s.idle();
            s.activity.getOnBackPressedDispatcher().onBackPressed();
            s.idle();
            shadowOf(s.activity).clickMenuItem(R.id.menuitem_send);
            s.idle();
            assertTrue(String.valueOf(top(s)), top(s) instanceof FragmentUserDetails);
            Screens.waitFor(s, () -> share.getMessage() == null || share.getMessage().isEmpty());
            String shown = Screens.texts(((FragmentUserDetails) top(s)).getView());
            assertFalse(shown, shown.contains("On my way")); // the open details no longer shows it
        }
    }

    @Test
    public void personSharingWithMeOpensFromTheMapMenuAndCard() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.hostPort(), "stand-in-key", "peer");
        try (MainScreen s = Screens.open(server, peer)) {
            GTicket share = BrirotoFactory.createTicket(3600000, "On my way", null);
            GInvite link = BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
            share.addInvite(link);
            peer.sendTicket(share);
            Screens.waitFor(s, () -> link.getCode() != null);
            peer.addLocation(CoreFactory.createLocation(System.currentTimeMillis(), 47.61, -122.33, 1f, 90f, 10f, 5f, 5f));
            // Its code typed into the settings menu's view dialog.
            s.activity.navigate(FragmentSettings.class);
            s.idle();
            shadowOf(s.activity).clickMenuItem(R.id.menuitem_view_briroto);
            s.idle();
            ((EditText) Screens.dialog().findViewById(R.id.edit)).setText(link.getCode());
            Screens.answer(s, AlertDialog.BUTTON_POSITIVE);
            String bob = peer.getUserManager().getSelf().getId();
            Screens.waitFor(s, () -> G.get().getBriroto().getUserManager().findUserByUserId(bob) != null);

            s.activity.getOnBackPressedDispatcher().onBackPressed(); // back to the map
            s.idle();
            Screens.tap(s, R.id.map_fab);
            Screens.tap(s, "Bob");
            Screens.tap(s, R.id.user_display_card);
            assertTrue(String.valueOf(top(s)), top(s) instanceof FragmentUserDetails);
            String shown = Screens.texts(((FragmentUserDetails) top(s)).getView());
            assertTrue(shown, shown.contains("Bob") && shown.contains("On my way"));

            Screens.tap(s, R.id.layout_stop_watching); // closes the details
            assertTrue(String.valueOf(top(s)), top(s) instanceof FragmentMap);
            assertFalse(G.get().getBriroto().getUserManager().getTracking().hasMoreElements());
        } finally {
            peer.stop();
        }
    }
}
