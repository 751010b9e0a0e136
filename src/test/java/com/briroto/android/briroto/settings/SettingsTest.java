package com.briroto.android.briroto.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.DeleteMyAccountActivity;
import com.briroto.android.briroto.FragmentSettings;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogRate;
import com.briroto.android.briroto.dialogs.DialogTellAFriend;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Settings from the drawer, their dialogs, and what a restart keeps. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Test
    public void nicknameAvatarUnitsAndNavigationAppAreKeptOverARestart() throws Exception {
        Phone.installAppFor(Intent.ACTION_PICK, null);
        try (MainScreen screen = MainScreen.launch()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Phone.drawerItem(screen, R.string.settings_title);
            Briroto app = screen.activity;
            assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSettings);

            // viewer notifications are for premium members only
            assertFalse(app.findViewById(R.id.viewer_notification_section).isShown());
            TextView name = app.findViewById(R.id.edit_name);
            name.setText("Walker");
            name.onEditorAction(6);
            boolean metric = G.get().isMetric();
            Phone.flip(app.findViewById(R.id.toggle_metric_units));
            app.findViewById(R.id.button_navigation_app).performClick();
            screen.idle();
            clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.app_container), app.getString(R.string.common_none));
            screen.idle();
            assertEquals(app.getString(R.string.common_none), ((TextView) app.findViewById(R.id.button_navigation_app)).getText().toString());

            // the avatar: the image picker answers with a picture, which is cropped and uploaded
            app.findViewById(R.id.photo).performClick();
            screen.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_gallery).performClick();
            Intent pick = Shadows.shadowOf(app).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            File picture = new File(app.getCacheDir(), "picture.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Shadows.shadowOf(app).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(picture)));
            screen.idle();
            for (int i = 0; i < 40 && G.get().getSelf().getAvatar().getUrl() == null; i++) {
                screen.idle(); // the URL is set when the server answers the upload
            }
            assertEquals("Walker", G.get().getSelf().getNickname());
            assertTrue(String.valueOf(G.get().getSelf().getAvatar().getUrl()), G.get().getSelf().getAvatar().getUrl().contains("/avatars/"));

            Phone.restart(screen);
            assertEquals(!metric, G.get().isMetric());
            assertEquals("Walker", G.get().getSelf().getNickname());
            assertTrue(G.get().getSelf().getAvatar().getUrl().contains("/avatars/"));
        }
    }

    /** Privacy, then delete my account: the app starts over and the server stand-in no longer knows the account. */
    @Test
    public void deletingMyAccountRemovesItFromTheServer() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Phone.drawerItem(screen, R.string.settings_title);
            screen.activity.findViewById(R.id.button_data_privacy).performClick();
            screen.idle();
            String token = G.get().getBriroto().getAccessToken();
            assertEquals("ok", Phone.serverResult(screen, "users/self", token));
            assertFalse(screen.activity.findViewById(R.id.delete_button).isEnabled());
            ((CheckBox) screen.activity.findViewById(R.id.delete_checkbox)).setChecked(true);
            screen.activity.findViewById(R.id.delete_button).performClick();
            assertTrue(screen.activity.isFinishing());
            Intent next = Shadows.shadowOf(screen.activity).getNextStartedActivity();
            Activity deleting = Robolectric.buildActivity(DeleteMyAccountActivity.class, next).setup().get();
            for (int i = 0; i < 40 && !deleting.isFinishing(); i++) {
                Phone.idle(deleting); // it finishes once the server has answered the withdrawn consent
            }
            assertTrue(deleting.isFinishing());
            assertEquals("failure", Phone.serverResult(screen, "users/self", token));
            assertFalse(token.equals(G.get().getBriroto().getAccessToken()));
        }
    }

    /** The rate prompt comes on the map once the score allows it; "later" and "never" are kept. */
    @Test
    public void rateAndTellAFriendPromptsKeepLaterAndNever() throws Exception {
        Phone.installAppFor(Intent.ACTION_VIEW, "market");
        G.get().putPref(DialogRate.PREF_RATE_SCORE, 0);
        G.get().putPref(DialogTellAFriend.PREF_TELL_FRIEND_SCORE, 0);
        G.get().commitPrefs();
        try (MainScreen screen = MainScreen.launch()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            screen.idle();
            // back to the map from another tab: rate first
            screen.activity.findViewById(R.id.bottom_nav_manage_premium).performClick();
            screen.idle();
            screen.activity.findViewById(R.id.bottom_nav_map).performClick();
            screen.idle();
            assertTrue(G.get().getWindowManager().getCurrentDialog() instanceof DialogRate);
            G.get().getWindowManager().getCurrentDialog().getDialog().findViewById(R.id.button_later).performClick();
            screen.idle();
            // next time: tell a friend, then never
            screen.activity.findViewById(R.id.bottom_nav_manage_premium).performClick();
            screen.idle();
            screen.activity.findViewById(R.id.bottom_nav_map).performClick();
            screen.idle();
            assertTrue(G.get().getWindowManager().getCurrentDialog() instanceof DialogTellAFriend);
            G.get().getWindowManager().getCurrentDialog().getDialog().findViewById(R.id.button_never).performClick();
            screen.idle();

            Phone.restart(screen);
            assertEquals(DialogRate.RATE_LATER, G.get().getIntPref(DialogRate.PREF_RATE_SCORE, 0));
            assertEquals(DialogTellAFriend.TELL_NEVER, G.get().getIntPref(DialogTellAFriend.PREF_TELL_FRIEND_SCORE, 0));
        }
    }

    private static void clickRow(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            for (View v = root; v != null; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickRow(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
