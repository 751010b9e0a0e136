package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Test side of the unpaid billing stand-in: puts subscriptions on the store's shelf (the stand-in
 * store is empty otherwise) and, for tests past the purchase only, lets the user pay.
 */
public final class StoreShelf {
    private StoreShelf() {
    }

    /** A subscription with one offer per id, priced as the store would show it. */
    public static void offer(String productId, String... offerIds) throws Exception {
        StringBuilder offers = new StringBuilder();
        for (String offerId : offerIds) {
            offers.append(offers.length() == 0 ? "" : ",")
                    .append("{\"offerId\":\"").append(offerId).append("\",\"offerIdToken\":\"token-").append(offerId)
                    .append("\",\"pricingPhases\":[{\"formattedPrice\":\"$1.99\",\"recurrenceMode\":1}]}");
        }
        UnpaidBillingClient.storeProducts.add(new ProductDetails("{\"productId\":\"" + productId
                + "\",\"type\":\"subs\",\"subscriptionOfferDetails\":[" + offers + "]}"));
    }

    /** The user pays in the purchase flows from now on: each one ends with the subscription bought. */
    public static void userPays() {
        UnpaidBillingClient.checkout = params -> {
            List<Purchase> bought = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams productParams : params.getProductDetailsParamsList()) {
                bought.add(purchase(productParams.getProductDetails().getProductId()));
            }
            return bought;
        };
    }

    /** An unacknowledged, auto-renewing subscription bought now. */
    private static Purchase purchase(String productId) {
        long now = System.currentTimeMillis();
        try {
            return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + productId + "-" + now
                    + "\",\"orderId\":\"GPA." + now + "\",\"purchaseTime\":" + now
                    + ",\"autoRenewing\":true,\"acknowledged\":false}", "");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void clear() {
        UnpaidBillingClient.storeProducts.clear();
        UnpaidBillingClient.ownedPurchases.clear();
        UnpaidBillingClient.checkout = null;
    }
}
