package com.android.billingclient.api;

/**
 * Test side of the unpaid billing stand-in: puts subscriptions on the store's shelf (the stand-in
 * store is empty otherwise). Nothing here makes a purchase.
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

    public static void clear() {
        UnpaidBillingClient.storeProducts.clear();
    }
}
