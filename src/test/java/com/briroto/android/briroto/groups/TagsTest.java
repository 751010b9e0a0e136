package com.briroto.android.briroto.groups;

import static com.briroto.android.briroto.groups.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.FragmentCreateBasicTag;
import com.briroto.android.briroto.FragmentMap;
import com.briroto.android.briroto.FragmentPremiumTagMap;
import com.briroto.android.briroto.FragmentTags;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Public tags from the tags tab, with a second user in the tag. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagsTest {

    private static MainScreen tagsTab(StandInServer server, GBrirotoPrivate peer) throws Exception {
        MainScreen screen = launch(server);
        signIn(peer, screen, "Bob");
        ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen.activity.findViewById(R.id.bottom_nav_tags).performClick();
        screen.idle();
        return screen;
    }

    @Test
    public void joinViewOnTheMapInviteAndLeave() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = tagsTab(server, peer)) {
            GTicket share = BrirotoFactory.createTicket(1800000, null, null);
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_GROUP, "!walkers", "!walkers"));
            peer.sendTicket(share);
            waitFor(screen, () -> share.getInvites().at(0).getCode() != null);

            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.join_a_public_tag));
            screen.idle();
            // A tag nobody has made is told not to exist.
            TextView status = top(screen).getView().findViewById(R.id.reserve_status);
            ((EditText) top(screen).getView().findViewById(R.id.tag_name)).setText("nosuchtag");
            top(screen).getView().findViewById(R.id.btn_join_tag).performClick();
            waitFor(screen, () -> status.getText().length() > 0);
            assertEquals(G.getStr(R.string.tag_does_not_exist), status.getText().toString());
            ((EditText) top(screen).getView().findViewById(R.id.tag_name)).setText("walkers");
            top(screen).getView().findViewById(R.id.btn_join_tag).performClick();
            waitFor(screen, () -> G.get().getWindowManager().getCurrentDialog() != null || top(screen) instanceof FragmentPremiumTagMap);
            if (G.get().getWindowManager().getCurrentDialog() != null) {
                // A tag the app did not know yet: share to it, or only view it on the map.
                ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                screen.idle();
            }
            assertTrue(top(screen) instanceof FragmentPremiumTagMap);
            GGroup tag = G.get().getGroupsManager().getActiveGroup();
            String peerId = peer.getUserManager().getSelf().getId();
            waitFor(screen, () -> tag.findMemberByUserId(peerId) != null);

            Menu actions = ((com.google.android.material.navigation.NavigationView) top(screen).getView().findViewById(R.id.bottom_action_drawer)).getMenu();
            actions.performIdentifierAction(R.id.menu_invite_to_view, 0);
            Intent chooser = shadowOf(screen.activity.getApplication()).getNextStartedActivity();
            assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("tagmap.example/!walkers"));

            actions.performIdentifierAction(R.id.menu_leave_tag, 0);
            screen.idle();
            assertTrue(top(screen) instanceof FragmentMap);
            assertEquals(null, G.get().getBriroto().getGroupManager().findGroupByGroupId("walkers"));
        } finally {
            peer.stop();
        }
    }

    @Test
    public void leaveAndStopMySharesAfterTheShareToTheTagWasStopped() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = tagsTab(server, peer)) {
            GTicket share = BrirotoFactory.createTicket(1800000, null, null);
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_GROUP, "!walkers", "!walkers"));
            peer.sendTicket(share);
            waitFor(screen, () -> share.getInvites().at(0).getCode() != null);
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.join_a_public_tag));
            screen.idle();
            ((EditText) top(screen).getView().findViewById(R.id.tag_name)).setText("walkers");
            top(screen).getView().findViewById(R.id.btn_join_tag).performClick();
            waitFor(screen, () -> G.get().getWindowManager().getCurrentDialog() != null || top(screen) instanceof FragmentPremiumTagMap);
            if (G.get().getWindowManager().getCurrentDialog() != null) {
                ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                screen.idle();
            }
            assertTrue(top(screen) instanceof FragmentPremiumTagMap);
            // The user shares to the tag, so leaving it asks whether to stop that share too.
            GTicket mine = BrirotoFactory.createTicket(1800000, null, null);
            mine.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_GROUP, "!walkers", "!walkers"));
            G.get().getBriroto().sendTicket(mine);
            waitFor(screen, () -> mine.getInvites().at(0).getCode() != null);
            Menu actions = ((com.google.android.material.navigation.NavigationView) top(screen).getView().findViewById(R.id.bottom_action_drawer)).getMenu();
            actions.performIdentifierAction(R.id.menu_leave_tag, 0);
            screen.idle();
            AlertDialog prompt = (AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog();
            // With the prompt open the share is stopped (its notification's Stop), then the user leaves stopping shares.
            mine.expire();
            screen.idle();
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.idle();
            assertEquals(null, G.get().getBriroto().getGroupManager().findGroupByGroupId("walkers"));
        } finally {
            peer.stop();
        }
    }

    @Test
    public void createRefusesAnEmptyOrTakenNameAndMakesTheTag() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = tagsTab(server, peer)) {
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.briroto_configurator_title_group));
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.create_public_tag));
            screen.idle();
            assertTrue(top(screen) instanceof FragmentCreateBasicTag);
            ViewGroup page = (ViewGroup) top(screen).getView();
            EditText name = page.findViewById(R.id.tag_name);
            // Names take letters, digits and underscores only: text with anything else is not taken.
            name.setText("my tag");
            assertEquals("", name.getText().toString());
            assertFalse(page.findViewById(R.id.btn_check_availability).isEnabled());
            Spinner category = (Spinner) ((ViewGroup) page.findViewById(R.id.category_spinner)).getChildAt(0);
            category.setSelection(1);
            // A name the peer's share takes after it was reserved is not made, and the screen says so.
            name.setText("walkers");
            page.findViewById(R.id.btn_check_availability).performClick();
            waitFor(screen, () -> ((TextView) page.findViewById(R.id.reserve_status)).getText().length() > 0);
            GTicket share = BrirotoFactory.createTicket(1800000, null, null);
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_GROUP, "!walkers", "!walkers"));
            peer.sendTicket(share);
            waitFor(screen, () -> share.getInvites().at(0).getCode() != null);
            page.findViewById(R.id.btn_create_tag).performClick();
            for (int i = 0; find(screen.activity.getWindow().getDecorView(), G.getStr(R.string.unable_to_create_tag)) == null; i++) {
                assertTrue("not told", i < 2400); // as many short steps as Screens.waitFor's (300 are ~3 s of real time)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            name.setText("hikers");
            page.findViewById(R.id.btn_check_availability).performClick();
            String available = G.getStr(R.string.tag_available_1s, "hikers");
            waitFor(screen, () -> ((TextView) page.findViewById(R.id.reserve_status)).getText().toString().equals(available));
            screen.idle();
            page.findViewById(R.id.btn_create_tag).performClick();
            waitFor(screen, () -> top(screen) instanceof FragmentTags);
            assertNotNull(G.get().getBriroto().getGroupManager().findGroupByGroupId("hikers"));
        } finally {
            peer.stop();
        }
    }
}
