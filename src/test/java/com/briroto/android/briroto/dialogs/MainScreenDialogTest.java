package com.briroto.android.briroto.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Dialogs queued through the window manager, and the ad space, on the main activity. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenDialogTest {

    /** On a first resume Briroto pushes the onboarding intro (a DialogMsgBox) through the window manager. */
    @Test
    public void pushedDialogShowsOnTheMainActivityAndLeavesTheQueueWhenAnswered() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            WindowManager windows = G.get().getWindowManager();
            DialogBase dialog = windows.getCurrentDialog();
            assertTrue(dialog instanceof DialogMsgBox);
            assertSame(screen.activity, dialog.getActivity());
            AlertDialog shown = (AlertDialog) dialog.getDialog();
            assertTrue(shown.isShowing());
            assertEquals(screen.activity.getString(R.string.onboarding_alert_message),
                    ((TextView) shown.findViewById(android.R.id.message)).getText().toString());

            shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            screen.idle();
            assertFalse(windows.isDialogQueued());
            assertFalse(screen.activity.getSupportFragmentManager().getFragments().contains(dialog));
        }
    }

    /**
     * The banner below the map stays collapsed while remote config (its default) turns ads off;
     * with ads switched on and the consent service's answer in, the banner is requested and shown.
     */
    @Test
    public void adBannerShowsOnlyWhenAdsAreOnAndConsentAllowsThem() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            View adSpace = screen.activity.findViewById(R.id.ad_space);
            assertEquals(0, adSpace.getLayoutParams().height);

            G.get().setAdsEnabled(true);
            screen.activity.updateAdSpace();
            screen.idle();
            assertEquals(H.dpToPx(100), adSpace.getLayoutParams().height);
            assertTrue(screen.activity.findViewById(R.id.ad_label).isShown());
        }
    }
}
