package com.briroto.android.briroto;

import java.util.List;

import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.Purchase;
import com.briroto.android.api.GGroup;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Activity-scoped state of the "modify premium tag" screen: FragmentManagePremiumTabbed sets the tag before it pushes
 * FragmentModifyPremiumTag, which shows the plans of that tag. As the listener of the billing flow it holds the
 * purchase that a plan change produced until the screen consumes it (null: no result to show).
 */
public final class ModifyPremiumTagViewModel extends ViewModel implements BillingManager.BillingResultListener {

    private final MutableStateFlow<GGroup> tag = StateFlowKt.MutableStateFlow(null);
    private final MutableStateFlow<Purchase> purchase = StateFlowKt.MutableStateFlow(null);

    public StateFlow<GGroup> getTag() {
        return tag;
    }

    public void setTag(GGroup group) {
        tag.setValue(group);
    }

    public StateFlow<Purchase> getPurchase() {
        return purchase;
    }

    public void consumePurchaseResult() {
        purchase.setValue(null);
    }

    @Override
    public void onPurchaseCompleted(List<Purchase> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            purchase.setValue(purchases.get(0));
        }
    }

    @Override
    public void onPurchaseCancelled() {
    }
}
