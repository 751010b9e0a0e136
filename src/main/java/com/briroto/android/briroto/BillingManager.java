/*
 * Wraps one Play Billing client that loads the subscription catalogue and the user's existing
 * subscription purchases, then answers lookups and launches purchase flows from those cached
 * lists. Callers get the shared object from instance() and must call init before anything that
 * touches the client. Once the connection succeeds, product details and purchases are fetched
 * asynchronously into _productList and _purchases, which stay null until their query succeeds.
 * Most lookups filter the catalogue by the tag and invite id arrays and match offers by exact id
 * or by id prefix. Each purchase-flow method stores a listener that the next purchase update
 * notifies once and then clears.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.briroto.android.api.GGroup;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * Class that manages all In-app purchases logic
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Receives the outcome of a launched purchase flow; one of its two methods is called for the
     * next purchase update, after which the manager drops the listener.
     */
    public interface BillingResultListener {
        void onPurchaseCompleted(List<Purchase> purchases);

        void onPurchaseCancelled();
    }

    /**
     * Set by init and null before that, so any method that uses the client requires init to have
     * run first.
     */
    private BillingClient _client;
    /**
     * Catalogue cached from the last successful product details query; null until then, and every
     * lookup that reads it returns null while it is null.
     */
    private List<ProductDetails> _productList;
    /**
     * Subscription purchases from the last successful purchases query, plus any purchase whose
     * acknowledgement callback has run; null until the query succeeds.
     */
    private List<Purchase> _purchases;

    private static BillingManager _instance;

    /**
     * Listener for the purchase flow in progress; replaced by each flow launch and cleared after
     * one update is delivered.
     */
    private BillingResultListener _listener;

    /**
     * Ids treated as tag products by exact match; they are also listed in the catalogue query, so
     * a new id must appear there too to be found.
     */
    String[] tagProductNames = new String[]{
            "premium_public_tag_1",
            "premium_public_tag_2",
            "premium_public_tag_3",
            "premium_public_tag_4",
            "premium_public_tag_5"
    };

    /**
     * Ids treated as invite products by exact match; like the tag ids, they must also be in the
     * catalogue query.
     */
    String[] inviteProductNames = new String[]{
            "premium_invite_branding"
    };

    /**
     * Private so that instances come only from instance().
     */
    private BillingManager() {
    }

    /**
     * Registers this object for both purchase updates and connection events; the catalogue and
     * purchase queries start from onBillingSetupFinished, not here.
     */
    public void init(Context context) {
        // build() rejects a null context, a missing listener or missing pending-purchases support.
        BillingClient client = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        _client = client;

        // The connection is asynchronous, so the client is not ready when init returns and lookups
        // see null lists until both queries complete.
        client.startConnection(this);
    }

    /**
     * obtain purchases response to check past purchases and check if there're available products to request
     */
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Zero is the library's OK code; on any other code neither query runs and the cached lists
        // stay as they were.
        if (result.getResponseCode() == 0) {
            queryAvailableSubscriptions();
            queryPurchases();
        }
    }

    /**
     * No reconnection is attempted here; methods guarded by isReady skip their work while the
     * client is disconnected.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // With no pending flow listener the update is dropped and neither cached list changes.
        if (_listener == null) return;

        // Any non-zero code, whether user cancellation or an error, is reported as a cancellation.
        if (result.getResponseCode() == 0) {
            // The purchases are passed on as received; they are not added to _purchases here.
            _listener.onPurchaseCompleted(purchases);
        } else {
            _listener.onPurchaseCancelled();
        }

        // Clearing makes the listener one-shot: a further update before the next flow launch is
        // ignored.
        _listener = null;
    }

    /**
     * Requests details for all six tag and invite ids in one call; a failed response keeps the
     * previous _productList.
     */
    private void queryAvailableSubscriptions() {
        if (_client.isReady()) {
            String[] ids = new String[]{
                    "premium_public_tag_1",
                    "premium_public_tag_2",
                    "premium_public_tag_3",
                    "premium_public_tag_4",
                    "premium_public_tag_5",
                    "premium_invite_branding",
            };

            List<QueryProductDetailsParams.Product> products = new LinkedList<>();
            for (String productId : ids) {
                // every queried product is a subscription
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();

            _client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsQueryResult) {
                    if (billingResult.getResponseCode() != 0) {
                        return;
                    }

                    List<ProductDetails> productDetailsList = productDetailsQueryResult.getProductDetailsList();

                    // The list is replaced whole, so any id missing from the response disappears
                    // from every lookup.
                    _productList = productDetailsList;
                }
            });
        }
    }

    /**
     * Loads subscription purchases into _purchases, replacing the whole list, including entries
     * appended by acknowledgePurchase.
     */
    private void queryPurchases() {
        if (_client.isReady()) {
            PurchasesResponseListener callback = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() != 0) {
                        return;
                    }

                    _purchases = list;
                }
            };

            // the query runs asynchronously; when it cannot be started the callback gets an empty
            // list with a non-zero code, so nothing is stored
            _client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(), callback);
        }
    }

    /**
     * Exact product id match against inviteProductNames; isInviteProductNameForParams behaves
     * identically.
     */
    boolean isInviteProductName(ProductDetails product) {
        List<String> inviteProductIds = Arrays.asList(inviteProductNames);

        String pid = product.getProductId();
        return inviteProductIds.contains(pid);
    }

    boolean isInviteProductNameForParams(ProductDetails product) {
        List<String> inviteProductIds = Arrays.asList(inviteProductNames);

        String pid = product.getProductId();
        return inviteProductIds.contains(pid);
    }

    /**
     * Exact product id match against tagProductNames.
     */
    boolean isTagProductName(ProductDetails product) {
        List<String> tagProductIds = Arrays.asList(tagProductNames);

        String pid = product.getProductId();
        return tagProductIds.contains(pid);
    }

    /**
     * Returns the first offer, across invite products in catalogue order, whose id equals the plan
     * id; for example yearly=true, multi=false looks for premium-invite-basic-annual. Products
     * without subscription offers are skipped, and null is returned when nothing matches or the
     * catalogue is not loaded.
     */
    public ProductDetails.SubscriptionOfferDetails getShareProductDetails(boolean yearly, boolean multi) {
        if (_productList != null) {
            List<ProductDetails> inviteProducts = _productList.stream().filter(this::isInviteProductName).collect(Collectors.toList());

            String offerId = getIdForPlan(yearly, multi);

            for (ProductDetails product : inviteProducts) {
                List<ProductDetails.SubscriptionOfferDetails> productDetails = product.getSubscriptionOfferDetails();
                if (productDetails == null) {
                    continue;
                }

                for (ProductDetails.SubscriptionOfferDetails pd : productDetails) {
                    if (Helpers.safeEquals(offerId, pd.getOfferId())) {
                        return pd;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Retrieves the product params for informed plan or null if it's not available
     */
    public BillingFlowParams.ProductDetailsParams getShareProductParams(boolean yearly, boolean multi) {
        if (_productList != null) {
            List<ProductDetails> inviteProducts = _productList.stream().filter(this::isInviteProductNameForParams).collect(Collectors.toList());

            String offerId = getIdForPlan(yearly, multi);

            for (ProductDetails product : inviteProducts) {
                List<ProductDetails.SubscriptionOfferDetails> productDetails = product.getSubscriptionOfferDetails();
                if (productDetails == null) {
                    continue;
                }

                for (ProductDetails.SubscriptionOfferDetails pd : productDetails) {

                    // Same search as getShareProductDetails, but the matching offer is wrapped
                    // with its product so the result can go straight to
                    // initiateInviteSubscriptionPurchaseFlow.
                    String offerToken = pd.getOfferToken();
                    if (Helpers.safeEquals(offerId, pd.getOfferId())) {
                        // setOfferToken rejects an empty token and build() a missing product
                        return BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .setOfferToken(offerToken)
                                .build();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Looks only at the first tag product in catalogue order and returns its first offer whose id
     * starts with either prefix; for example yearly=false accepts ids starting with
     * premium-tag-monthly or premium-public-tag-monthly.
     */
    public ProductDetails.SubscriptionOfferDetails getTagProductDetails(boolean yearly) {
        if (_productList != null) {
            List<ProductDetails> tagProducts = _productList.stream().filter(this::isTagProductName).collect(Collectors.toList());

            if (tagProducts.size() > 0) {
                String prefix = yearly ? "premium-tag-yearly" :
                        "premium-tag-monthly";

                String publicPrefix = yearly ? "premium-public-tag-yearly" :
                        "premium-public-tag-monthly";

                List<ProductDetails.SubscriptionOfferDetails> list = tagProducts.get(0).getSubscriptionOfferDetails();

                for (ProductDetails.SubscriptionOfferDetails pd : list) {
                    if (pd.getOfferId().startsWith(prefix) || pd.getOfferId().startsWith(publicPrefix)) {
                        return pd;
                    }
                }

            }
        }

        return null;
    }

    /**
     * Retrieves details of tag product according to time so it can be matched with available ones
     */
    public Pair<Purchase, ProductDetails> getTagPurchase(GGroup group) {
        // Picks one cached purchase and pairs it with the catalogue entry whose id equals the
        // purchase's first product id; null when either list is unloaded or no pairing exists.
        long expiration = group.getExpirationTime();

        if (_productList != null && _purchases != null) {

            Purchase purchase = null;
            // With exactly one purchase it is taken without checking its product; the pairing loop
            // below then returns null unless its id is a tag id.
            if (_purchases.size() == 1) {
                purchase = _purchases.get(0);
            } else {
                // With several purchases, non-tag ones are skipped. The first tag purchase whose
                // difference from the expiration is a multiple of 10000 wins; otherwise the last
                // tag purchase seen is kept. For example, expiration 1000050000 and purchase time
                // 1000030000 give 20000, remainder 0, so that purchase is chosen.
                for (Purchase pur : _purchases) {
                    String pid = pur.getProducts().get(0);
                    if (!Arrays.asList(tagProductNames).contains(pid)) continue;

                    if ((expiration - pur.getPurchaseTime()) % 10000L == 0) {
                        purchase = pur;
                        break;
                    }

                    purchase = pur;
                }
            }

            if (purchase != null) {
                String purProductId = purchase.getProducts().get(0);
                for (ProductDetails product : _productList) {
                    String pid = product.getProductId();
                    if (!Arrays.asList(tagProductNames).contains(pid)) continue;

                    if (pid.equals(purProductId)) {
                        return new Pair<>(purchase, product);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first purchase whose first product id is an invite id, paired with its catalogue
     * entry; null when either list is unloaded or nothing matches.
     */
    public Pair<Purchase, ProductDetails> getPremiumSharePurchase() {
        if (_productList != null && _purchases != null) {
            Purchase purchase = _purchases.stream().filter(p -> {
                String pid = p.getProducts().get(0);
                return Arrays.asList(inviteProductNames).contains(pid);
            })
                    .findFirst()
                    .orElse(null);

            if (purchase != null) {
                String purProductId = purchase.getProducts().get(0);
                for (ProductDetails product : _productList) {
                    String pid = product.getProductId();
                    if (!Arrays.asList(inviteProductNames).contains(pid)) continue;

                    if (pid.equals(purProductId)) {
                        return new Pair<>(purchase, product);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only unacknowledged purchases are sent, and only while connected. The callback appends the
     * purchase to _purchases whatever the result code, so later lookups see it before the next
     * purchases query.
     */
    public void acknowledgePurchase(final Purchase purchase) {
        if(purchase == null) return;

        if (!purchase.isAcknowledged() &&
                _client.isReady()) {

            String sku = purchase.getPurchaseToken();
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(sku)
                    .build();

            _client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    _purchases.add(purchase);
                }
            });
        }
    }

    /**
     * True when the purchases are loaded and there are none
     */
    public boolean isEligibleForNewSubscriberOffer() {
        // While purchases are unloaded the result is false, so the unknown state counts as not
        // eligible.
        return _purchases != null ? _purchases.isEmpty() : false;
    }

    /**
     * Returns the cached list object itself, null until loaded, so callers see later appends from
     * acknowledgePurchase.
     */
    public List<Purchase> getPurchases() {
        return _purchases;
    }

    /**
     * Searches every catalogue product, tag and invite alike, and returns the first offer whose id
     * equals the name; names that Helpers.isEmpty accepts and an unloaded catalogue give null.
     */
    public ProductDetails.SubscriptionOfferDetails findOfferByName(String offerName) {
        if (!Helpers.isEmpty(offerName) && _productList != null) {
            for (ProductDetails product : _productList) {
                List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
                if (offers == null) continue;

                for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                    if (Helpers.safeEquals(offerName, offer.getOfferId())) {
                        return offer;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Maps the two flags to one of four invite offer ids, testing multi first; for example
     * multi=true, yearly=false gives premium-invite-multi-monthly.
     */
    private String getIdForPlan(boolean yearly, boolean multi) {
        if (multi) {
            if (yearly) {
                return "premium-invite-multi-annual";
            } else {
                return "premium-invite-multi-monthly";
            }
        }

        if (yearly) {
            return "premium-invite-basic-annual";
        } else {
            return "premium-invite-basic-monthly";
        }
    }

    /**
     * The listener is stored before the null check, so passing null clears any pending listener
     * and returns false. True means only that the flow launched with a zero code; the purchase
     * outcome arrives later through onPurchasesUpdated.
     */
    public boolean initiateInviteSubscriptionPurchaseFlow(final FragmentActivity activity, BillingFlowParams.ProductDetailsParams productParams, final BillingResultListener listener) {
        this._listener = listener;
        if (listener == null) return false;

        if (_client.isReady() && productParams != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(new ArrayList<>(Arrays.asList(productParams)))
                    .build();

            int responseCode = _client.launchBillingFlow(activity, flowParams).getResponseCode();

            if (responseCode == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the other launches, this one neither rejects a null listener nor checks isReady; it
     * returns false only when the offer is null or the launch code is non-zero.
     */
    public boolean initiateBillingFlowForOfferDetails(final FragmentActivity activity, ProductDetails product, ProductDetails.SubscriptionOfferDetails productDetails, final BillingResultListener listener){
        this._listener = listener;

        if(productDetails != null){
            String offerToken = productDetails.getOfferToken();
            // setOfferToken rejects an empty token and build() a missing product
            BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product)
                    .setOfferToken(offerToken)
                    .build();

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(new ArrayList<>(Arrays.asList(params)))
                    .build();

            int responseCode = _client.launchBillingFlow(activity, flowParams).getResponseCode();

            if (responseCode == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Launches a purchase of the first tag product the user does not hold yet; returns the chosen
     * offer on a successful launch and null in every other case.
     */
    public ProductDetails.SubscriptionOfferDetails initiateTagSubscriptionPurchaseFlow(boolean yearly, final FragmentActivity activity, final BillingResultListener listener) {
        _listener = listener;
        if(listener == null) return null;

        if (_client.isReady()) {
            ProductDetails product = getNextAvailableTagSubscription();
            if (product != null) {
                List<ProductDetails.SubscriptionOfferDetails> productDetails = product.getSubscriptionOfferDetails();

                String prefix = yearly ? "premium-tag-yearly" :
                        "premium-tag-monthly";

                String publicPrefix = yearly ? "premium-public-tag-yearly" :
                        "premium-public-tag-monthly";

                ProductDetails.SubscriptionOfferDetails filteredProduct = null;

                if (productDetails == null) {
                    return null;
                }

                // The loop does not stop at a match, so the last offer whose id has either prefix
                // is used, unlike getOfferForTagProduct, which takes the first.
                for (ProductDetails.SubscriptionOfferDetails pd : productDetails) {
                    if (pd.getOfferId().startsWith(prefix) || pd.getOfferId().startsWith(publicPrefix)) {
                        filteredProduct = pd;
                    }
                }

                ProductDetails.SubscriptionOfferDetails finalFilteredProduct = filteredProduct;
                if (finalFilteredProduct == null) {
                    return null;
                }

                String offerToken = filteredProduct.getOfferToken();

                // setOfferToken rejects an empty token and build() a missing product
                BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .setOfferToken(offerToken)
                        .build();

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(new ArrayList<>(Arrays.asList(productDetailsParams)))
                        .build();

                int responseCode = _client.launchBillingFlow(activity, flowParams).getResponseCode();

                if (responseCode == 0) {
                    return filteredProduct;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first tag product in catalogue order whose id is not the first product id of any
     * cached purchase; for example, holding premium_public_tag_1 and premium_public_tag_2 yields
     * premium_public_tag_3 if the catalogue lists it. Null while either list is unloaded or when
     * every tag product is held.
     */
    private ProductDetails getNextAvailableTagSubscription() {
        if (_productList == null || _purchases == null) {
            return null;
        }

        for (ProductDetails product : _productList) {
            String pid = product.getProductId();

            if (!Arrays.asList(tagProductNames).contains(pid)) continue;

            boolean available = true;
            for (Purchase purchase : _purchases) {
                if (pid.equals(purchase.getProducts().get(0))) {
                    available = false;
                    break;
                }
            }

            if (available) {
                return product;
            }
        }

        return null;
    }

    /**
     * Applies the same prefix rule as getTagProductDetails to a given product and returns its
     * first matching offer, or null.
     */
    public ProductDetails.SubscriptionOfferDetails getOfferForTagProduct(ProductDetails tagProduct, boolean yearly){
        if (tagProduct == null) return null;

        List<ProductDetails.SubscriptionOfferDetails> productDetails = tagProduct.getSubscriptionOfferDetails();
        if(productDetails == null) return null;

        String prefix = yearly ? "premium-tag-yearly" :
                "premium-tag-monthly";

        String publicPrefix = yearly ? "premium-public-tag-yearly" :
                "premium-public-tag-monthly";

        for (ProductDetails.SubscriptionOfferDetails tpd : productDetails) {
            if (tpd.getOfferId().startsWith(prefix) || tpd.getOfferId().startsWith(publicPrefix)) {
                return tpd;
            }
        }

        return null;
    }

    /**
     * A plain substring test; for example premium-invite-multi-annual gives true.
     */
    public boolean isProductMulti(String productId) {
        return Helpers.isEmpty(productId) ? false : productId.contains("multi");
    }

    /**
     * Returns the formatted price of the first pricing phase whose recurrence mode is 0, otherwise
     * that of the first phase; the offer must have at least one phase.
     */
    public static String getRecurringPrice(ProductDetails.SubscriptionOfferDetails purchase) {
        List<ProductDetails.PricingPhase> offers = purchase.getPricingPhases().getPricingPhaseList();
        for (ProductDetails.PricingPhase pp : offers) {
            if (pp.getRecurrenceMode() == 0) {
                return pp.getFormattedPrice();
            }
        }

        return offers.get(0).getFormattedPrice();
    }

    /**
     * Lazily creates the shared instance on the first call; init must still be called on it
     * separately.
     */
    public static BillingManager instance() {
        if (_instance == null) {
            _instance = new BillingManager();
        }

        return _instance;
    }
}
