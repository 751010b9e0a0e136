// Stand-in for com.android.billingclient.api.PurchasesResponseListener (Google Play Billing Library, 8.x API);
// part of the "unpaid" billing stand-in, Google Play's billing service is not rebuilt here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
