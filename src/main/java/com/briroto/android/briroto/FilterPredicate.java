package com.briroto.android.briroto;

import java.util.function.Predicate;

import com.android.billingclient.api.ProductDetails;

/**
 * Kinds 0 to 2 expect a BillingManager target and test ProductDetails items. Any other kind compares
 * the target string with the tested value through Helpers.safeEquals.
 */
public final class FilterPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public FilterPredicate(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return ((BillingManager) this.target).isInviteProductName((ProductDetails) obj);
            case 1:
                return ((BillingManager) this.target).isInviteProductNameForParams((ProductDetails) obj);
            case 2:
                return ((BillingManager) this.target).isTagProductName((ProductDetails) obj);
            default:
                return com.briroto.android.hal.Helpers.safeEquals((String) this.target, (String) obj);
        }
    }
}
