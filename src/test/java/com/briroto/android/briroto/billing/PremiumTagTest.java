package com.briroto.android.briroto.billing;

import static org.junit.Assert.assertEquals;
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

/** J23 past the purchase: the test lets the user pay; the tag is then made and kept on the server. */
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
            GGroupManagerPrivate groups = (GGroupManagerPrivate) BrirotoUtils.getGroupManager2();
            GGroup created = groups.getOwnedTags().at(0);
            groups.refreshOwnedGroups();
            waitFor(screen, () -> groups.getOwnedTags().length() == 1 && groups.getOwnedTags().at(0) != created);
            GGroup tag = groups.getOwnedTags().at(0);
            assertEquals("bikers", tag.getName());
            assertTrue(tag.getExpirationTime() > System.currentTimeMillis());
        }
    }

    /**
     * From the start, signed in (phone verified as the groups' tests do), the user buys a monthly
     * tag of the given name, paying (test only), up to the purchase confirmation.
     */
    public static MainScreen buyTag(String name) throws Exception {
        StoreShelf.offer("premium_public_tag_1", "premium-tag-monthly");
        StoreShelf.userPays();
        MainScreen screen = MainScreen.launch();
        Briroto app = screen.activity;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screen.idle();
        Method verify = Class.forName("com.briroto.android.briroto.groups.Screens").getDeclaredMethod("verify", MainScreen.class, String.class);
        verify.setAccessible(true);
        verify.invoke(null, screen, "+16505550142");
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
