package com.briroto.android.briroto.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreShelf;
import com.briroto.android.briroto.BillingManager;
import com.briroto.android.briroto.FragmentManageRoutes;
import com.briroto.android.briroto.HelpersKt;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.components.LeftNavigation;
import com.briroto.android.briroto.dialogs.MainScreen;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Buying premium against the billing stand-in: a purchase never completes, so premium stays locked. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumPurchaseTest {

    @After
    public void emptyShelf() {
        StoreShelf.clear();
    }

    @Test
    public void purchaseStaysUnpaidAndThePremiumGateHolds() throws Exception {
        StoreShelf.offer("premium_invite_branding", "premium-invite-basic-monthly");
        StoreShelf.offer("premium_public_tag_1", "premium-tag-monthly");
        try (MainScreen screen = MainScreen.launch()) {
            BillingManager billing = BillingManager.instance();
            Outcome outcome = new Outcome();

            // as FragmentCreatePremiumInvite.launchPayment
            BillingFlowParams.ProductDetailsParams params = billing.getShareProductParams(false, false);
            assertNotNull(params);
            assertTrue(billing.initiateInviteSubscriptionPurchaseFlow(screen.activity, params, outcome));
            screen.idle();
            // as FragmentCreatePremiumTag.launchPayment
            assertNotNull(billing.initiateTagSubscriptionPurchaseFlow(false, screen.activity, outcome));
            screen.idle();

            assertEquals(2, outcome.cancelled);
            assertEquals(0, outcome.completed);
            assertTrue(billing.getPurchases().isEmpty());
            assertNull(billing.getPremiumSharePurchase());
            assertTrue(billing.isEligibleForNewSubscriberOffer());
            assertFalse(HelpersKt.isPremiumOwner());

            // the drawer lists its items; predefined routes stay behind the premium gate
            screen.activity.findViewById(R.id.avatar_view).performClick();
            screen.idle();
            DrawerLayout drawer = screen.activity.findViewById(R.id.drawer_layout);
            LeftNavigation navigation = screen.activity.findViewById(R.id.left_navigation);
            assertTrue(drawer.isDrawerOpen(navigation));
            List<String> items = MainScreen.composeTexts(navigation);
            assertTrue(items.toString(), items.containsAll(List.of(screen.activity.getString(R.string.auto_history_title),
                    screen.activity.getString(R.string.manage_predefined_routes), screen.activity.getString(R.string.settings_title))));

            MainScreen.clickText(navigation, screen.activity.getString(R.string.manage_predefined_routes));
            screen.idle();
            assertTrue(MainScreen.composeTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(screen.activity.getString(R.string.routes_requires_premium_msg)));
            assertFalse(screen.activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentManageRoutes));
        }
    }

    static class Outcome implements BillingManager.BillingResultListener {
        int completed;
        int cancelled;

        @Override
        public void onPurchaseCompleted(List<Purchase> purchases) {
            completed++;
        }

        @Override
        public void onPurchaseCancelled() {
            cancelled++;
        }
    }
}
