/*
 * Packs one of four static calls into a Function0: mSelector picks the method that invoke runs,
 * and mTarget is that method's only argument.
 */
package com.briroto.android.briroto;

import com.android.billingclient.api.ProductDetails;
import kotlin.jvm.functions.Function0;

public final class ButtonAction implements Function0 {

    public final int mSelector;
    public final Object mTarget;

    public ButtonAction(int selector, Object target) {
        mSelector = selector;
        mTarget = target;
    }

    @Override
    public final Object invoke() {
        int selector = mSelector;
        Object target = mTarget;
        switch (selector) {
            case 0: return DialogFeatureShowcase.dismissShowcase((DialogFeatureShowcase) target);
            case 1: return FragmentFixHashedAccount.closeAction((FragmentFixHashedAccount) target);
            case 2: return FragmentHistoryCompose.loadHistoryEntries((FragmentHistoryCompose) target);
            // Any selector outside 0 to 2, negatives included, lands here, so mTarget must then be
            // a ProductDetails.
            default: return FragmentModifyPremiumTag.invokeOpenSubscriptions((ProductDetails) target);
        }
    }
}
