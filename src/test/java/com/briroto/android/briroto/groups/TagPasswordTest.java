package com.briroto.android.briroto.groups;

import static com.briroto.android.briroto.groups.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogEnterGroupPassword;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GGroupPrivate;
import com.briroto.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Joining a tag its owner has given a password. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagPasswordTest {

    @Test
    public void joinAsksForThePasswordUntilItIsRight() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        StandInServer server = StandInServer.start(0);
        GBrirotoPrivate peer = peer(server);
        try (MainScreen screen = launch(server)) {
            signIn(peer, screen, "Bob");
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            G.get().getBriroto().getUserManager().getSelf().setNickname("Ann");
            shadowOf(screen.activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(screen.activity.getPackageName(), true);
            // The peer owns the bought tag and gives it a password.
            GGroupManagerPrivate tags = (GGroupManagerPrivate) peer.getGroupManager();
            tags.createPremiumGroup("walkers", "google", "subscription-1", "group-1", "premium-tag-monthly", null, null);
            waitFor(screen, () -> tags.getOwnedTags().length() == 1);
            GGroup tag = tags.getOwnedTags().at(0);
            tags.updatePremiumGroupPassword((GGroupPrivate) tag, "secret");
            waitFor(screen, tag::hasPassword);

            screen.activity.findViewById(R.id.bottom_nav_tags).performClick();
            screen.idle();
            MainScreen.clickText(screen.activity.getWindow().getDecorView(), screen.activity.getString(R.string.join_a_public_tag));
            screen.idle();
            ((EditText) top(screen).getView().findViewById(R.id.tag_name)).setText("walkers");
            top(screen).getView().findViewById(R.id.btn_join_tag).performClick();
            waitFor(screen, () -> G.get().getWindowManager().getCurrentDialog() != null);
            // Shared to the tag: the server stand-in refuses it without the password, and the app asks for it.
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.idle();
            shadowOf(screen.activity).clickMenuItem(R.id.menuitem_send);
            GTicket share = G.get().getBriroto().getHistoryManager().getTickets().at(0);
            for (String password : new String[] {"guess", "secret"}) {
                waitFor(screen, () -> G.get().getWindowManager().getCurrentDialog() instanceof DialogEnterGroupPassword);
                AlertDialog asked = (AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog();
                ((EditText) asked.findViewById(R.id.password)).setText(password);
                asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                screen.idle();
            }
            // The wrong one was refused as well; the right one lets the share in.
            assertEquals(3, share.getInvites().length());
            assertEquals(7, share.getInvites().at(1).getState());
            waitFor(screen, () -> share.getInvites().at(2).getCode() != null);
            waitFor(screen, () -> G.get().getBriroto().getGroupManager().findGroupByGroupId("walkers") != null);
        } finally {
            peer.stop();
        }
    }
}
