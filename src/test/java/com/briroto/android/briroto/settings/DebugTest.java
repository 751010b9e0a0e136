package com.briroto.android.briroto.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.FragmentConsent;
import com.briroto.android.briroto.FragmentDebug;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.debug.ActivityOMExplorer;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.GConfigPrivate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Developer options, switched on by a typed code, with the object explorer and a manual login. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugTest {

    @Test
    public void typedCodeOpensDeveloperOptionsWhoseManualLoginSwitchesAccounts() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            button(DialogInterface.BUTTON_NEGATIVE);
            screen.idle();
            Phone.drawerItem(screen, R.string.settings_title);
            Briroto app = screen.activity;
            shadowOf(app).clickMenuItem(R.id.menuitem_view_briroto);
            screen.idle();
            android.app.Dialog dialog = G.get().getWindowManager().getCurrentDialog().getDialog();
            assertFalse(dialog.findViewById(R.id.dialog_view_briroto_invite_code).isShown()); // only the field it reads
            ((TextView) dialog.findViewById(R.id.edit)).setText("*dev");
            button(DialogInterface.BUTTON_POSITIVE);
            screen.idle();
            assertTrue(G.get().isDevMode());
            shadowOf(app).clickMenuItem(R.id.menuitem_developer_options);
            screen.idle();
            assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentDebug);

            app.findViewById(R.id.button_om_explorer).performClick();
            Intent explorer = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityOMExplorer.class.getName(), explorer.getComponent().getClassName());

            // another account made on the server stand-in; signing in to it restarts the app on it
            JSONObject other = new JSONObject(Phone.serverPost(screen, "account/create?api_key=stand-in-key")).getJSONObject("response");
            app.findViewById(R.id.button_manual_login).performClick();
            screen.idle();
            ((TextView) G.get().getWindowManager().getCurrentDialog().getDialog().findViewById(R.id.user_id)).setText(other.getString("id"));
            ((TextView) G.get().getWindowManager().getCurrentDialog().getDialog().findViewById(R.id.password)).setText(other.getString("password"));
            ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.idle();
            assertTrue(app.isFinishing());
            Briroto restarted = Robolectric.buildActivity(Briroto.class, shadowOf(app).getNextStartedActivity()).setup().get();
            Phone.idle(restarted);
            // the restored account asks for consent again
            restarted.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentConsent)
                    .findFirst().get().requireView().findViewById(R.id.accept_button).performClick();
            Phone.idle(restarted);
            assertEquals(other.getString("id"), G.get().getSelf().getId());
        }
    }

    @Test
    public void wipeAccountsRestartsTheCoreThatRegistersItsPushTokenAgain() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            button(DialogInterface.BUTTON_NEGATIVE);
            screen.idle();
            screen.activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentDebug()).commitNow();
            screen.activity.findViewById(R.id.button_wipe_accounts).performClick();
            screen.idle();
            for (int i = 0; i < 40 && null == ((GConfigPrivate) G.get().getBriroto().getConfig()).getRegistrationToken(Platform.getPushType()); i++) {
                screen.idle(); // the token is kept once the server has answered the new account's registration
            }
            assertNotNull(((GConfigPrivate) G.get().getBriroto().getConfig()).getRegistrationToken(Platform.getPushType()));
        }
    }

    private static void button(int which) {
        ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(which).performClick();
    }
}
