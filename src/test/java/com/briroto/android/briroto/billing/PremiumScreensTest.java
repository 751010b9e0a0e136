package com.briroto.android.briroto.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.StoreShelf;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.FragmentColorDemo;
import com.briroto.android.briroto.FragmentCreatePremiumInvite;
import com.briroto.android.briroto.FragmentImageDemo;
import com.briroto.android.briroto.FragmentPremiumDemos;
import com.briroto.android.briroto.FragmentSubscriptionRecovery;
import com.briroto.android.briroto.FragmentSubscriptionsCompose;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.settings.Phone;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The premium screens, from the main screen's premium tab and settings, behind the sign-in and billing gates. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumScreensTest {

    @After
    public void emptyShelf() {
        StoreShelf.clear();
    }

    /** Purchases need a verified account first; the demos preview branding colours and images. */
    @Test
    public void premiumTabAsksToSignInBeforeBuyingAndShowsTheDemos() throws Exception {
        StoreShelf.offer("premium_invite_branding", "premium-invite-basic-monthly");
        StoreShelf.offer("premium_public_tag_1", "premium-tag-monthly");
        try (MainScreen screen = MainScreen.launch()) {
            Briroto app = start(screen);
            app.findViewById(R.id.bottom_nav_manage_premium).performClick();
            screen.idle();
            View root = app.getWindow().getDecorView();
            MainScreen.clickText(root, app.getString(R.string.purchase_premium_invite));
            screen.idle();
            assertTrue(top(app) instanceof FragmentCreatePremiumInvite);
            assertTrue(app.findViewById(R.id.btn_sign_in).isShown());
            assertFalse(app.findViewById(R.id.btn_monthly).isShown());
            back(screen);
            MainScreen.clickText(root, app.getString(R.string.purchase_premium_tag));
            screen.idle();
            assertTrue(top(app) instanceof FragmentAccountDecision);
            back(screen);

            // the share card's animation opens the demos
            Phone.clickPicture(top(app).requireView());
            screen.idle();
            MainScreen.clickText(root, app.getString(R.string.demo_colors_title));
            screen.idle();
            assertTrue(top(app) instanceof FragmentColorDemo);
            assertTrue(MainScreen.composeTexts(top(app).requireView()).contains(app.getString(R.string.primary_color)));
            back(screen);
            MainScreen.clickText(root, app.getString(R.string.demo_images_title));
            screen.idle();
            assertTrue(top(app) instanceof FragmentImageDemo);
        }
    }

    /** After the app's process is killed, the system makes the demos again from the saved state. */
    @Test
    public void demosAreRestoredAfterProcessDeath() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            Briroto app = start(screen);
            app.findViewById(R.id.bottom_nav_manage_premium).performClick();
            screen.idle();
            Phone.clickPicture(top(app).requireView());
            screen.idle();
            View root = app.getWindow().getDecorView();
            MainScreen.clickText(root, app.getString(R.string.demo_colors_title));
            screen.idle();
            assertTrue(restored(app).containsAll(List.of(FragmentPremiumDemos.class, FragmentColorDemo.class)));
            back(screen);
            MainScreen.clickText(root, app.getString(R.string.demo_images_title));
            screen.idle();
            assertTrue(restored(app).contains(FragmentImageDemo.class));
        }
    }

    /** Settings lists no subscription for an unpaid user and offers the recovery screen. */
    @Test
    public void subscriptionsAreEmptyAndRecoveryOpens() throws Exception {
        try (MainScreen screen = MainScreen.launch()) {
            Briroto app = start(screen);
            Phone.drawerItem(screen, R.string.settings_title);
            app.findViewById(R.id.button_subscriptions).performClick();
            screen.idle();
            assertTrue(top(app) instanceof FragmentSubscriptionsCompose);
            List<String> texts = MainScreen.composeTexts(top(app).requireView());
            assertTrue(texts.toString(), texts.contains(app.getString(R.string.no_subscriptions_found)));
            MainScreen.clickText(top(app).requireView(), app.getString(R.string.subscriptions_recover));
            screen.idle();
            assertTrue(top(app) instanceof FragmentSubscriptionRecovery);
        }
    }

    private static Briroto start(MainScreen screen) throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen.idle();
        return screen.activity;
    }

    private static Fragment top(Briroto app) {
        return app.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The classes of the fragments a new activity restores from the activity's saved state, as after process death. */
    private static List<Class<?>> restored(Briroto app) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(app, state);
        ActivityController<Briroto> again = Robolectric.buildActivity(Briroto.class, app.getIntent()).create(state);
        List<Class<?>> classes = new ArrayList<>();
        for (Fragment fragment : again.get().getSupportFragmentManager().getFragments()) {
            classes.add(fragment.getClass());
        }
        again.destroy();
        return classes;
    }

    private static void back(MainScreen screen) throws InterruptedException {
        screen.activity.getOnBackPressedDispatcher().onBackPressed();
        screen.idle();
    }
}
