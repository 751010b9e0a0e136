// Stand-in for the billing client that Google Play Billing's BillingClient.Builder.build() returns.
// Google Play's billing service is not rebuilt here, so this client answers "unpaid": the store has
// no products and the user owns no purchases; a purchase flow ends with USER_CANCELED (or
// ITEM_UNAVAILABLE for a product the store does not have), never with a purchase.
// There is no switch for production code: only test code in this package (src/test/java) may fill
// the package-private lists below to stand for store products or owned purchases, or set the
// checkout below to stand for a user who pays in the purchase flow.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

final class UnpaidBillingClient extends BillingClient {

    /** Products the store offers. Empty: only tests in this package add to it. */
    static final List<ProductDetails> storeProducts = new CopyOnWriteArrayList<>();

    /** Purchases the user owns. Empty: only tests in this package add to it. */
    static final List<Purchase> ownedPurchases = new CopyOnWriteArrayList<>();

    /** The purchases a paying user makes in a flow. Null (nobody pays): only tests in this package set it. */
    static volatile Function<BillingFlowParams, List<Purchase>> checkout;

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    UnpaidBillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Call startConnection first.");
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onProductDetailsResponse(disconnected(), new QueryProductDetailsResult(new ArrayList<>())));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            for (ProductDetails details : storeProducts) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.getProductType())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found)));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = ready ? result(BillingResponseCode.OK, "") : disconnected();
        List<Purchase> owned = ready ? new ArrayList<>(ownedPurchases) : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    /**
     * Returns OK when every product is in the store (the flow "shows"), after which the purchases
     * listener gets USER_CANCELED with no purchases: nobody can pay here, unless a test set
     * the checkout, when the user owns what it returns and the listener gets OK with it.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        for (BillingFlowParams.ProductDetailsParams productParams : params.getProductDetailsParamsList()) {
            if (!inStore(productParams.getProductDetails())) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "The store has no such product.");
            }
        }
        Function<BillingFlowParams, List<Purchase>> paying = checkout;
        if (paying != null) {
            List<Purchase> bought = paying.apply(params);
            ownedPurchases.addAll(bought);
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought));
            return result(BillingResponseCode.OK, "");
        }
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "No payment can be made here."), null));
        return result(BillingResponseCode.OK, "");
    }

    private static boolean inStore(ProductDetails product) {
        for (ProductDetails details : storeProducts) {
            if (details.getProductId().equals(product.getProductId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token.");
        if (!ready) {
            result = disconnected();
        } else {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    result = result(BillingResponseCode.OK, "");
                }
            }
        }
        BillingResult answer = result;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }
}
