// Stand-in for com.android.billingclient.api.PendingPurchasesParams (Google Play Billing Library, 8.x API);
// part of the "unpaid" billing stand-in, Google Play's billing service is not rebuilt here.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private final boolean enabledForOneTimeProducts;

    private PendingPurchasesParams(boolean enabledForOneTimeProducts) {
        this.enabledForOneTimeProducts = enabledForOneTimeProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    boolean isEnabledForOneTimeProducts() {
        return enabledForOneTimeProducts;
    }

    public static final class Builder {
        private boolean oneTimeProducts;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            oneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProducts);
        }
    }
}
