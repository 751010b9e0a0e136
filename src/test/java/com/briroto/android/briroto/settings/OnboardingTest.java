package com.briroto.android.briroto.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.DialogFeatureShowcase;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogBase;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The onboarding tour step by step, kept over a restart; what's new on the next start. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest {

    @Test
    public void tourRunsStepByStepOnceAndWhatsNewFollowsOnTheNextStart() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            Briroto app = screen.activity;
            button(DialogInterface.BUTTON_POSITIVE);             // intro: take the tour
            screen.idle();
            assertTrue(G.get().isOnboarding());
            touchOutsideTip();                                   // tip on the G button
            screen.idle();
            com.google.android.material.bottomsheet.BottomSheetBehavior.from(app.findViewById(R.id.g_menu_view)).setState(5); // swiped down
            screen.idle();
            touchOutsideTip();                                   // tip on the avatar
            screen.idle();
            DrawerLayout drawer = app.findViewById(R.id.drawer_layout);
            View navigation = app.findViewById(R.id.left_navigation);
            drawer.openDrawer(navigation, false);                // the drawer is opening for the tour
            screen.idle();
            drawer.closeDrawer(navigation, false);
            screen.idle();
            assertTrue(G.get().isOnboarding());
            button(DialogInterface.BUTTON_POSITIVE);             // conclusion: done
            screen.idle();
            assertFalse(G.get().isOnboarding());

            Briroto again = Phone.restart(screen);
            DialogBase shown = G.get().getWindowManager().getCurrentDialog();
            assertTrue(String.valueOf(shown), shown instanceof DialogFeatureShowcase);
            shown.dismiss();
            Phone.idle(again);
            Phone.restart(screen);
            assertNull(G.get().getWindowManager().getCurrentDialog());
        }
    }

    private static void button(int which) {
        ((AlertDialog) G.get().getWindowManager().getCurrentDialog().getDialog()).getButton(which).performClick();
    }

    /** A touch outside the newest popup (the tour's balloon) closes it. */
    private static void touchOutsideTip() {
        List<View> views = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
        View popup = views.get(views.size() - 1);
        long now = SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
    }
}
