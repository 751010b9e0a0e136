package com.briroto.android.briroto.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.StoreShelf;
import com.briroto.android.briroto.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plan rules of the premium screens: which store offer each plan choice takes. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPlanRulesTest {

    @After
    public void emptyShelf() {
        StoreShelf.clear();
    }

    @Test
    public void eachPlanTakesItsOwnOfferAndTagsMatchByPrefix() throws Exception {
        StoreShelf.offer("premium_invite_branding", "premium-invite-basic-monthly", "premium-invite-basic-annual",
                "premium-invite-multi-monthly", "premium-invite-multi-annual");
        StoreShelf.offer("premium_public_tag_1", "premium-public-tag-monthly-intro", "premium-tag-yearly-2");
        BillingManager billing = BillingManager.instance();
        billing.init(org.robolectric.RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("premium-invite-basic-monthly", billing.getShareProductDetails(false, false).getOfferId());
        assertEquals("premium-invite-basic-annual", billing.getShareProductDetails(true, false).getOfferId());
        assertEquals("premium-invite-multi-monthly", billing.getShareProductDetails(false, true).getOfferId());
        assertEquals("premium-invite-multi-annual", billing.getShareProductDetails(true, true).getOfferId());
        assertTrue(billing.getShareProductParams(true, true) != null);
        assertTrue(billing.isProductMulti("premium-invite-multi-annual"));
        assertFalse(billing.isProductMulti("premium-invite-basic-annual"));

        // tag offers: the public prefix counts as well, the period decides
        assertEquals("premium-public-tag-monthly-intro", billing.getTagProductDetails(false).getOfferId());
        assertEquals("premium-tag-yearly-2", billing.getTagProductDetails(true).getOfferId());
        assertNull(billing.findOfferByName("premium-tag-monthly"));
        assertEquals("$1.99", BillingManager.getRecurringPrice(billing.getTagProductDetails(true)));

        // nothing bought: a new subscriber, owning no share
        assertTrue(billing.isEligibleForNewSubscriberOffer());
        assertNull(billing.getPremiumSharePurchase());
    }
}
