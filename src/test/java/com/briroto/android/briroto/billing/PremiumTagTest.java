package com.briroto.android.briroto.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.StoreShelf;
import com.briroto.android.api.GGroup;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.FragmentConfigurePremiumTag;
import com.briroto.android.briroto.FragmentCreatePremiumTag;
import com.briroto.android.briroto.FragmentModifyPremiumTag;
import com.briroto.android.briroto.FragmentPurchaseConfirmation;
import com.briroto.android.briroto.HelpersKt;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.lib.GGroupManagerPrivate;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A premium tag past the purchase: the test lets the user pay; the tag is made and kept on the server, its plan changed. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTagTest {

    @After
    public void emptyShelf() {
        StoreShelf.clear();
    }

    @Test
    public void paidTagIsCreatedConfiguredAndListedAsOwned() throws Exception {
        try (MainScreen screen = buyTag("bikers")) {
            Briroto app = screen.activity;
            assertTrue(HelpersKt.hasPremiumTag());
            top(app).requireView().findViewById(R.id.btn_configure).performClick();
            screen.idle();
            assertTrue(String.valueOf(top(app)), top(app) instanceof FragmentConfigurePremiumTag);

            // the owned-tags list comes from the server again: the tag is kept there
            GGroupManagerPrivate groups = (GGroupManagerPrivate) BrirotoUtils.getGroupManager();
            GGroup created = groups.getOwnedTags().at(0);
            groups.refreshOwnedGroups();
            waitFor(screen, () -> groups.getOwnedTags().length() == 1 && groups.getOwnedTags().at(0) != created);
            GGroup tag = groups.getOwnedTags().at(0);
            assertEquals("bikers", tag.getName());
            assertTrue(tag.getExpirationTime() > System.currentTimeMillis());
        }
    }

    /** The bought tag's plan is changed from the premium tab; the store takes the new plan. */
    @Test
    public void paidTagPlanIsChangedToAnnual() throws Exception {
        try (MainScreen screen = buyTag("runners")) {
            Briroto app = screen.activity;
            top(app).requireView().findViewById(R.id.btn_later).performClick();
            screen.idle();
            app.findViewById(R.id.bottom_nav_manage_premium).performClick();
            screen.idle();
            View root = app.getWindow().getDecorView();
            MainScreen.clickText(root, app.getString(R.string.manage_subscription));
            screen.idle();
            assertTrue(String.valueOf(top(app)), top(app) instanceof FragmentModifyPremiumTag);
            assertTrue(MainScreen.composeTexts(root).contains(app.getString(R.string.per_year_1s, "$1.99")));
            MainScreen.clickText(root, app.getString(R.string.annual_plan));
            screen.idle();
            View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(MainScreen.composeTexts(result).contains(app.getString(R.string.subscription_has_been_updated)));
            MainScreen.clickText(result, app.getString(R.string.ok));
            screen.idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * From the start, signed in, the user buys a monthly
     * tag of the given name, paying (test only), up to the purchase confirmation.
     */
    public static MainScreen buyTag(String name) throws Exception {
        StoreShelf.offer("premium_public_tag_1", "premium-tag-monthly", "premium-tag-yearly");
        StoreShelf.userPays();
        MainScreen screen = signedIn();
        Briroto app = screen.activity;
        app.findViewById(R.id.bottom_nav_manage_premium).performClick();
        screen.idle();
        MainScreen.clickText(app.getWindow().getDecorView(), app.getString(R.string.purchase_premium_tag));
        screen.idle();
        assertTrue(String.valueOf(top(app)), top(app) instanceof FragmentCreatePremiumTag);
        View page = top(app).requireView();
        ((EditText) page.findViewById(R.id.tag_name)).setText(name);
        page.findViewById(R.id.btn_check_availability).performClick();
        waitFor(screen, () -> page.findViewById(R.id.reserve_status).isShown());
        ((Spinner) ((ViewGroup) page.findViewById(R.id.category_spinner)).getChildAt(0)).setSelection(1);
        screen.idle();
        page.findViewById(R.id.btn_monthly).performClick();
        waitFor(screen, () -> top(app) instanceof FragmentPurchaseConfirmation);
        return screen;
    }

    /** Launched, the first-run prompt declined and the phone verified (as the groups' tests do). */
    public static MainScreen signedIn() throws Exception {
        MainScreen screen = MainScreen.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen.idle();
        Method verify = Class.forName("com.briroto.android.briroto.groups.Screens").getDeclaredMethod("verify", MainScreen.class, String.class);
        verify.setAccessible(true);
        verify.invoke(null, screen, "+16505550142");
        return screen;
    }

    public static Fragment top(Briroto app) {
        return app.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void waitFor(MainScreen screen, BooleanSupplier condition) throws Exception {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out on " + top(screen.activity), i < 30);
            screen.idle();
        }
    }
}
