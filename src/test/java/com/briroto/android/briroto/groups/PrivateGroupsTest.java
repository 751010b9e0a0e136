package com.briroto.android.briroto.groups;

import static com.briroto.android.briroto.groups.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GInvite;
import com.briroto.android.briroto.FragmentCardDetail;
import com.briroto.android.briroto.FragmentCardMap;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Private groups (cards) from the groups tab, with a second user. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateGroupsTest {

    @Test
    public void joinFromTheLinkShowsTheGroupWithBothMembers() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = launch(server)) {
            signIn(peer, screen, "Bob");
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            GCard card = BrirotoFactory.createCard("559364b74d76b03a2f46096e", "Family");
            peer.getCardManager().createCard(card);
            waitFor(screen, () -> card.getId() != null && card.getSelfMember() != null);
            GCardInvite asked = BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_SMS, null, "+14255550111"));
            card.sendCardInvite(asked);
            GCardInvite invite = BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
            card.sendCardInvite(invite);
            waitFor(screen, () -> invite.getInvite().getUrl() != null);
            // Opened before the phone number is verified: the link waits for that.
            open(screen, invite.getInvite().getUrl());
            verify(screen, "+16505550123");
            waitFor(screen, () -> G.get().getBriroto().getCardManager().findCardByCardId(card.getId()) != null);
            GCard joined = G.get().getBriroto().getCardManager().findCardByCardId(card.getId());
            waitFor(screen, () -> joined.getMembers().length() == 2);

            screen.activity.findViewById(R.id.bottom_nav_private_groups).performClick();
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), "Family");
            screen.idle();
            assertTrue(top(screen) instanceof FragmentCardDetail);

            // A member may remove any other member (the edit list leaves out only oneself).
            shadowOf(screen.activity).clickMenuItem(R.id.edit_group);
            screen.idle();
            // The invites are the server's pending ones: the one asked by number, not the link just used.
            assertEquals(1, joined.getInvites().length());
            assertTrue(find(top(screen).getView(), "+14255550111") != null);
            assertEquals(1, ((ViewGroup) top(screen).getView().findViewById(R.id.invite_list)).getChildCount());
            ViewGroup others = top(screen).getView().findViewById(R.id.member_list);
            assertEquals(1, others.getChildCount());
            ((CheckBox) others.getChildAt(0).findViewById(R.id.check)).setChecked(true);
            shadowOf(screen.activity).clickMenuItem(R.id.delete);
            screen.idle();
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(screen, () -> joined.getMembers().length() == 1);
        } finally {
            peer.stop();
        }
    }

    /** A member asked by number is removed again from the group's edit screen: the invite is withdrawn. */
    @Test
    public void removeAnAskedMember() throws Exception {
        try (MainScreen screen = launch(StandInServer.start(0))) {
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            verify(screen, "+16505550126");
            GCard card = BrirotoFactory.createCard("559364b74d76b03a2f46096e", "Climbers");
            G.get().getBriroto().getCardManager().createCard(card);
            waitFor(screen, () -> card.getId() != null);
            GCardInvite asked = BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_SMS, null, "+14255550111"));
            card.sendCardInvite(asked);
            waitFor(screen, () -> asked.getInvite().getUrl() != null);
            screen.activity.findViewById(R.id.bottom_nav_private_groups).performClick();
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), "Climbers");
            screen.idle();
            shadowOf(screen.activity).clickMenuItem(R.id.edit_group);
            screen.idle();
            ((CheckBox) ((ViewGroup) top(screen).getView().findViewById(R.id.invite_list)).getChildAt(0).findViewById(R.id.check)).setChecked(true);
            shadowOf(screen.activity).clickMenuItem(R.id.delete);
            screen.idle();
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(screen, () -> card.getInvites().length() == 0);
        }
    }

    /** Create a group from the groups tab, with two members asked by phone number, who are texted its link; it opens on its map and shares nothing. */
    @Test
    public void createAGroupWithTwoMembers() throws Exception {
        // Texting is not granted, as on a fresh phone (the package manager here grants what is requested).
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.SEND_SMS)] = null;
        try (MainScreen screen = launch(StandInServer.start(0))) {
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            verify(screen, "+16505550125");
            screen.activity.findViewById(R.id.bottom_nav_private_groups).performClick();
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.partner_section_2_header));
            screen.idle();
            EditText address = top(screen).getView().findViewById(R.id.cet);
            for (String member : new String[] {"+16505550199", "+16505550198"}) {
                address.setText(member);
                address.onEditorAction(EditorInfo.IME_ACTION_DONE);
                screen.idle();
            }
            shadowOf(screen.activity).clickMenuItem(R.id.done);
            screen.idle();
            AlertDialog create = (AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog();
            ((EditText) create.findViewById(R.id.cet)).setText("Hikers");
            create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(screen, () -> top(screen) instanceof FragmentCardMap);
            GCard card = G.get().getActiveCardManager().getActiveCard();
            assertEquals("Hikers", card.getName());
            waitFor(screen, () -> card.getInvites().length() == 2);
            // Each typed member is texted the group's link through the messaging app (texting is not
            // granted), one at a time: the next when the app is back from the messaging app.
            Set<String> links = new HashSet<>(), texted = new HashSet<>();
            for (GCardInvite invite : card.getInvites()) {
                waitFor(screen, () -> invite.getInvite().getUrl() != null);
                links.add("smsto:" + invite.getInvite().getAddress() + " " + invite.getInvite().getUrl());
            }
            screen.idle();
            for (int i = 0; i < 2; i++) {
                Intent text;
                do { // past the app's own screens
                    text = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                } while (!Intent.ACTION_SENDTO.equals(text.getAction()));
                texted.add(Uri.decode(text.getDataString()) + " " + text.getStringExtra("sms_body"));
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen.activity);
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen.activity);
            }
            assertEquals(links, texted);
            screen.idle();
            // Making the group shares no location: none was asked for.
            assertEquals(0, G.get().getBriroto().getHistoryManager().getTickets().length());
            // Its map menu opens over the map, and a tap on the map beside it closes it.
            View map = top(screen).getView();
            map.findViewById(R.id.map_fab).performClick();
            assertEquals(View.VISIBLE, map.findViewById(R.id.map_list).getVisibility());
            map.findViewById(R.id.card_map_menu_cancel).performClick();
            assertEquals(View.GONE, map.findViewById(R.id.map_list).getVisibility());
        }
    }
}
