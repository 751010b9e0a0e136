package com.briroto.android.briroto.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.briroto.DialogViewBriroto;
import com.briroto.android.briroto.FragmentMap;
import com.briroto.android.briroto.FragmentSettings;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.TicketCode;
import com.briroto.android.map.MapLayerApp;
import com.briroto.server.StandInServer;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** A share viewed by its code, typed into the settings menu's view dialog, and its sender on the map. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceivedShareTest {

    /** The settings menu's "view" entry, a code typed into its dialog and its button. */
    private static void view(MainScreen s, String code) throws InterruptedException {
        shadowOf(s.activity).clickMenuItem(R.id.menuitem_view_briroto);
        s.idle();
        ((EditText) Screens.dialog().findViewById(R.id.edit)).setText(code);
        Screens.answer(s, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void shareViewedByItsCodeComesInAndAnUnknownCodeAddsNothing() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.hostPort(), "stand-in-key", "peer");
        try (MainScreen s = Screens.open(server, peer)) {
            GTicket share = BrirotoFactory.createTicket(3600000, "On my way", null);
            GInvite link = BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null);
            share.addInvite(link);
            peer.sendTicket(share);
            Screens.waitFor(s, () -> link.getCode() != null);
            peer.addLocation(CoreFactory.createLocation(System.currentTimeMillis(), 47.61, -122.33, 1f, 90f, 10f, 5f, 5f));
            Screens.waitFor(s, () -> !peer.getServerPost().haveLocationsToPost() && !peer.getServerPost().isPosting());

            s.activity.navigate(FragmentSettings.class);
            s.idle();
            int known = G.get().getBriroto().getUserManager().getUsers().length();
            view(s, "ZZZZZZZZ"); // no such share: nothing is added, the settings stay and nothing is waited for
            Screens.waitFor(s, () -> !G.get().isWaitingForFocusItem());
            assertEquals(known, G.get().getBriroto().getUserManager().getUsers().length());
            assertTrue(s.activity.getSupportFragmentManager().getFragments().stream().anyMatch(FragmentSettings.class::isInstance));

            view(s, link.getCode());
            String bob = peer.getUserManager().getSelf().getId();
            Screens.waitFor(s, () -> G.get().getBriroto().getUserManager().findUserByUserId(bob) != null);
            // the app goes to the map with the sender chosen
            Screens.waitFor(s, () -> s.activity.getSupportFragmentManager().getFragments().stream().noneMatch(FragmentSettings.class::isInstance));
            GGroup shown = G.get().getGroupsManager().getActiveGroup();
            assertEquals("Bob", G.get().getGroupsManager().getActiveMember(shown).getUser().getNickname());
            assertFalse(G.get().isWaitingForFocusItem());
            GUser viewed = G.get().getBriroto().getUserManager().findUserByUserId(bob);
            assertEquals("Bob", viewed.getNickname());
            assertEquals("On my way", viewed.getTickets().at(0).getMessage());
            // With Bob's location in, the map's layer carries him.
            Screens.waitFor(s, () -> viewed.getLocation() != null);
            FragmentMap map = (FragmentMap) s.activity.getSupportFragmentManager().getFragments().get(0);
            assertTrue(((MapLayerApp) FragmentMap.getMapLayerApp(map)).mapLayer.getUserElements().containsKey(viewed));
        } finally {
            peer.stop();
        }
    }

    /** A command the view dialog cannot read leaves it open, its error on the field. */
    @Test
    public void unknownCommandKeepsTheViewDialogOpenWithItsError() throws Exception {
        try (MainScreen s = Screens.open()) {
            s.activity.navigate(FragmentSettings.class);
            s.idle();
            view(s, "zz");
            EditText field = Screens.dialog().findViewById(R.id.edit);
            assertTrue(field.isShown());
            assertNotNull(field.getError());
        }
    }

    /** A code too short to be one leaves the view dialog open, its error on the field. */
    @Test
    public void tooShortCodeKeepsTheViewDialogOpenWithItsError() throws Exception {
        try (MainScreen s = Screens.open()) {
            DialogViewBriroto view = DialogViewBriroto.newInstance();
            G.get().getWindowManager().pushDialog(view);
            s.idle();
            EditText code = view.getDialog().findViewById(R.id.dialog_view_briroto_invite_code);
            code.setText("ABC");
            ((android.app.AlertDialog) view.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            s.idle();
            assertTrue(view.isShowing());
            assertEquals(s.activity.getString(R.string.error_briroto_code_too_short), String.valueOf(code.getError()));
        }
    }

    /** A code typed in lower case is read the same on a phone set to Turkish. */
    @Test
    public void lowerCaseCodeIsReadOnATurkishPhone() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("QUIZ7", TicketCode.cleanupInviteCode("quiz7"));
            assertEquals(TicketCode.toLong("QUIZ7"), TicketCode.toLong("quiz7"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
