// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing Library, 8.x API);
// part of the "unpaid" billing stand-in, Google Play's billing service is not rebuilt here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
