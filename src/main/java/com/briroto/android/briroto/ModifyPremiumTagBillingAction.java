package com.briroto.android.briroto;

import com.android.billingclient.api.ProductDetails;

import kotlin.jvm.functions.Function0;

/** App lambdas merged by R8: the plan buttons of FragmentModifyPremiumTag (0 monthly, 1 yearly offer). */
public final class ModifyPremiumTagBillingAction implements Function0 {

    public final FragmentModifyPremiumTag fragment;
    public final ProductDetails product;
    public final ProductDetails.SubscriptionOfferDetails offer;
    public final int kind;

    public ModifyPremiumTagBillingAction(FragmentModifyPremiumTag fragment, ProductDetails product,
            ProductDetails.SubscriptionOfferDetails offer, int kind) {
        this.fragment = fragment;
        this.product = product;
        this.offer = offer;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return FragmentModifyPremiumTag.invokeMonthlyBillingFlow(fragment, product, offer);
            default: return FragmentModifyPremiumTag.invokeAnnualBillingFlow(fragment, product, offer);
        }
    }
}
