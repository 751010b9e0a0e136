package com.briroto.android.briroto.groups;

import static com.briroto.android.briroto.groups.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GInvite;
import com.briroto.android.briroto.FragmentCardDetail;
import com.briroto.android.briroto.FragmentGroupPoiDetails;
import com.briroto.android.briroto.FragmentMemberAvatarList;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogSharePrompt;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** A private group's own screen (its places, requests to and from its members, its edit), with a second user in it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupScreenTest {

    @Test
    public void placeRequestAndRenameReachTheOtherMember() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = launch(server)) {
            signIn(peer, screen, "Bob");
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            G.get().getBriroto().getUserManager().getSelf().setNickname("Ann");
            shadowOf(screen.activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(screen.activity.getPackageName(), true);
            GCard card = joinPeersGroup(screen, peer, "Family", "+16505550126");
            G.get().getBriroto().getPlacesManager().addPlace(BrirotoFactory.createPlace(47.6097, -122.3422, "Pike Market"));
            screen.activity.findViewById(R.id.bottom_nav_private_groups).performClick();
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), "Family");
            screen.idle();
            assertTrue(top(screen) instanceof FragmentCardDetail);

            // A place for the group, picked from a recent one: it shows on the group's screen and reaches the peer.
            top(screen).getView().findViewById(R.id.button_add_place).performClick();
            screen.idle();
            ((EditText) top(screen).getView().findViewById(R.id.place_name)).setText("Market");
            top(screen).getView().findViewById(R.id.fab).performClick(); // no location picked yet: nothing to save
            screen.idle();
            assertTrue(top(screen) instanceof FragmentGroupPoiDetails);
            top(screen).getView().findViewById(R.id.layout_destination).performClick();
            screen.idle();
            View row = find(screen.activity.getWindow().getDecorView(), "Pike Market");
            while (!(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
            screen.idle();
            ((EditText) top(screen).getView().findViewById(R.id.place_name)).setText("Market");
            top(screen).getView().findViewById(R.id.fab).performClick();
            screen.idle();
            assertTrue(top(screen) instanceof FragmentCardDetail);
            assertNotNull(find(top(screen).getView(), "Market"));
            waitFor(screen, () -> card.getObjects().length() == 1);

            // A request to the group's members: the peer sees the app user asking.
            top(screen).getView().findViewById(R.id.button_request_location).performClick();
            screen.idle();
            shadowOf(screen.activity).clickMenuItem(R.id.menuitem_send);
            String me = G.get().getBriroto().getUserManager().getSelf().getId();
            waitFor(screen, () -> card.getMembers().length() == 2);
            GCardMember asking = card.getMembers().at(card.getMembers().at(0).getUserId().equals(me) ? 0 : 1);
            waitFor(screen, () -> asking.getRequestingTicket() != null);

            // The group renamed on its edit screen.
            shadowOf(screen.activity).clickMenuItem(R.id.edit_group);
            screen.idle();
            EditText name = top(screen).getView().findViewById(R.id.cet);
            name.setText("Clan");
            name.onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitFor(screen, () -> "Clan".equals(card.getName()));

            // The peer asks the group: the app prompts, and the share it opens goes to the group.
            BrirotoService._briroto = G.get().getBriroto(); // the process's one push token is the app's
            GCardTicketBuilder request = BrirotoFactory.createCardTicketBuilder(2);
            request.setTicket(BrirotoFactory.createTicket(300000L, null, null));
            card.startRequesting(request.getCardTicket());
            waitFor(screen, () -> G.get().getWindowManager().getCurrentDialog() instanceof DialogSharePrompt);
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.idle();
            shadowOf(screen.activity).clickMenuItem(R.id.menuitem_send);
            GCardMember self = G.get().getBriroto().getCardManager().findCardByCardId(card.getId()).getSelfMember();
            waitFor(screen, () -> self.getTicket() != null && self.getTicket().getTicket() != null);
        } finally {
            peer.stop();
        }
    }

    /** Every other member and every place of the group is listed on its screen, one row each. */
    @Test
    public void everyMemberAndPlaceOfTheGroupIsListed() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        GBrirotoPrivate cy = (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.hostPort(), "peer2-key", "peer2");
        try (MainScreen screen = launch(server)) {
            signIn(peer, screen, "Bob");
            signIn(cy, screen, "Cy");
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            GCard card = BrirotoFactory.createCard("559364b74d76b03a2f46096e", "Family");
            peer.getCardManager().createCard(card);
            waitFor(screen, () -> card.getId() != null && card.getSelfMember() != null);
            // Cy is added to Bob's group by his account; the app user joins by the link.
            card.sendCardInvite(BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, "Cy", cy.getUserManager().getSelf().getId())));
            GCardInvite link = BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_LINK, null, null));
            card.sendCardInvite(link);
            waitFor(screen, () -> link.getInvite().getUrl() != null);
            verify(screen, "+16505550127");
            open(screen, link.getInvite().getUrl());
            waitFor(screen, () -> G.get().getBriroto().getCardManager().findCardByCardId(card.getId()) != null);
            GCard joined = G.get().getBriroto().getCardManager().findCardByCardId(card.getId());
            // The link's preview already lists the members; the card is joined (16) once the accept is answered.
            waitFor(screen, () -> joined.getMembers().length() == 3 && joined.getState() == 16);
            // Two places added as the group screen's place button does.
            for (String place : new String[] {"Camp", "Lake"}) {
                joined.addObject(BrirotoFactory.createCardObjectPoi(PoiHelpers.createPoiFromPlace(BrirotoFactory.createPlace(47.6, -122.3, place), "custom")));
            }
            waitFor(screen, () -> joined.getObjects().length() == 2);
            screen.activity.findViewById(R.id.bottom_nav_private_groups).performClick();
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), "Family");
            screen.idle();
            assertTrue(top(screen) instanceof FragmentCardDetail);
            for (String shown : new String[] {"Bob", "Cy", "Camp", "Lake"}) {
                assertNotNull(shown, find(top(screen).getView(), shown));
            }
        } finally {
            peer.stop();
            cy.stop();
        }
    }

    /** The group's member bar keeps following its members after it was hidden and shown again. */
    @Test
    public void memberBarShowsAMemberWhoJoinsAfterItWasHidden() throws Exception {
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        GBrirotoPrivate cy = (GBrirotoPrivate) BrirotoFactory.createBriroto(RuntimeEnvironment.getApplication(), server.hostPort(), "peer2-key", "peer2");
        try (MainScreen screen = launch(server)) {
            signIn(peer, screen, "Bob");
            signIn(cy, screen, "Cy");
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            GCard card = joinPeersGroup(screen, peer, "Family", "+16505550128");
            GCard joined = G.get().getBriroto().getCardManager().findCardByCardId(card.getId());
            waitFor(screen, () -> joined.getMembers().length() == 2);
            FragmentMemberAvatarList bar = FragmentMemberAvatarList.newInstance(joined, null);
            screen.activity.getSupportFragmentManager().beginTransaction().add(bar, "members").commitNow(); // its view is not laid out: only its list is read
            screen.activity.getSupportFragmentManager().beginTransaction().hide(bar).commitNow();
            screen.activity.getSupportFragmentManager().beginTransaction().show(bar).commitNow();
            screen.idle();
            BrirotoService._briroto = G.get().getBriroto(); // the process's one push token is the app's
            card.sendCardInvite(BrirotoFactory.createCardInvite(BrirotoFactory.createInvite(GInvite.TYPE_ACCOUNT, "Cy", cy.getUserManager().getSelf().getId())));
            waitFor(screen, () -> joined.getMembers().length() == 3);
            screen.idle();
            assertEquals(3, ((RecyclerView) bar.requireView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        } finally {
            peer.stop();
            cy.stop();
        }
    }
}
