package com.briroto.android.briroto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.briroto.android.api.GGroup;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.AcknowledgeCallback;
import unnamed.AcknowledgeRequest;
import unnamed.Assert;
import unnamed.BillingConnection;
import unnamed.BillingConnectionBuilder;
import unnamed.BillingConnectionImpl;
import unnamed.BillingStatus;
import unnamed.ClientRunnable;
import unnamed.ConnectionStateListener;
import unnamed.ExtendedBillingConnection;
import unnamed.FlowRequest;
import unnamed.FlowRequestBuilder;
import unnamed.ILcListener;
import unnamed.ImmutableArrayList;
import unnamed.ImmutableIterator;
import unnamed.ImmutableSequence;
import unnamed.OfferDetails;
import unnamed.PendingPurchasesConfig;
import unnamed.PricePhase;
import unnamed.ProductDetailsCallback;
import unnamed.ProductInfo;
import unnamed.ProductListBuilder;
import unnamed.ProductListQuery;
import unnamed.ProductParamsBuilder;
import unnamed.ProductQuery;
import unnamed.ProductQueryBuilder;
import unnamed.ProductQueryResult;
import unnamed.PurchaseRecord;
import unnamed.PurchasesCallback;
import unnamed.PurchasesQueryTask;
import unnamed.ShareProductParams;

/**
 * Class that manages all In-app purchases logic
 */
public class BillingManager implements ILcListener, ConnectionStateListener {

    /**
     * One-shot receiver for the outcome of a purchase flow. It is cleared after the first
     * purchases update it receives.
     */
    public interface BillingResultListener {
        void onPurchaseCompleted(List<PurchaseRecord> purchases);

        void onPurchaseCancelled();
    }

    /**
     * Stays null until the product details query succeeds. Every lookup that needs products
     * returns null until then.
     */
    private BillingConnection _client;
    private List<ProductInfo> _productList;
    /**
     * Stays null until the purchases query succeeds. Eligibility checks and purchase lookups treat
     * null as not loaded.
     */
    private List<PurchaseRecord> _purchases;

    /**
     * Created lazily on the first call to instance().
     */
    private static BillingManager _instance;

    private BillingResultListener _listener;

    /**
     * Product ids that count as tag subscriptions. Membership here is how products and purchases
     * are classified as tag ones.
     */
    String[] tagProductNames = new String[]{
            "premium_public_tag_1",
            "premium_public_tag_2",
            "premium_public_tag_3",
            "premium_public_tag_4",
            "premium_public_tag_5"
    };

    String[] inviteProductNames = new String[]{
            "premium_invite_branding"
    };

    private BillingManager() {
    }

    /**
     * Must run before any other call that touches _client, because those calls cast and use it.
     * This object is registered both for purchase updates and for connection state.
     */
    public void init(Context context) {
        BillingConnectionBuilder builder = new BillingConnectionBuilder(context);
        builder.listener = this;
        builder.pendingPurchases = new PendingPurchasesConfig(17);

        if (context == null) {
            Assert.invalidArgument("Please provide a valid Context.");
            return;
        }

        if (builder.listener == null) {
            Assert.invalidArgument("Please provide a valid listener for purchases updates.");
            return;
        }

        if (builder.pendingPurchases == null) {
            Assert.invalidArgument("Pending purchases for one-time products must be supported.");
            return;
        }

        // builder.listener is set to this above, so the constructors that take a purchases
        // listener are the ones used.
        PendingPurchasesConfig pendingPurchases = (PendingPurchasesConfig) builder.pendingPurchases;
        BillingManager purchasesListener = (BillingManager) builder.listener;
        BillingConnectionImpl client;
        if (purchasesListener != null) {
            if (builder.useExtendedClient()) {
                client = new ExtendedBillingConnection(pendingPurchases, context, purchasesListener, builder);
            } else {
                client = new BillingConnectionImpl(pendingPurchases, context, purchasesListener, builder);
            }
        } else if (builder.useExtendedClient()) {
            client = new ExtendedBillingConnection(pendingPurchases, context, builder);
        } else {
            client = new BillingConnectionImpl(pendingPurchases, context, builder);
        }

        _client = client;

        // Connecting is asynchronous. The caches are filled later, from onBillingSetupFinished.
        client.startConnection(this);
    }

    /**
     * obtain purchases response to check past purchases and check if there're available products to request
     */
    @Override
    public void onBillingSetupFinished(BillingStatus result) {
        // A response code of 0 is the success path. On any other code neither query runs and both
        // caches stay null.
        if (result.responseCode == 0) {
            queryAvailableSubscriptions();
            queryPurchases();
        }
    }

    /**
     * A disconnect leaves the cached products and purchases as they were.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Reports to the listener set by the most recent initiate call and then drops it, so each flow
     * is reported once. Any non-zero code is reported as a cancellation.
     */
    @Override
    public void onPurchasesUpdated(BillingStatus result, List<PurchaseRecord> purchases) {
        if (_listener == null) return;

        if (result.responseCode == 0) {
            _listener.onPurchaseCompleted(purchases);
        } else {
            _listener.onPurchaseCancelled();
        }

        _listener = null;
    }

    /**
     * Queries the tag ids and the invite id as subscriptions. Only a successful response replaces
     * _productList.
     */
    private void queryAvailableSubscriptions() {
        if (((BillingConnectionImpl) _client).isReady()) {
            String[] ids = new String[]{
                    "premium_public_tag_1",
                    "premium_public_tag_2",
                    "premium_public_tag_3",
                    "premium_public_tag_4",
                    "premium_public_tag_5",
                    "premium_invite_branding",
            };

            List<ProductQuery> products = new LinkedList<>();
            for (String productId : ids) {
                ProductQueryBuilder productBuilder = new ProductQueryBuilder();
                productBuilder.productId = productId;
                if (productId == null) {
                    Assert.invalidArgument("Product id must be provided.");
                    return;
                }
                products.add(new ProductQuery(productBuilder));
            }

            ProductListBuilder params = new ProductListBuilder(16, false);

            if (products.isEmpty()) {
                Assert.invalidArgument("Product list cannot be empty.");
                return;
            } else {
                HashSet<String> productTypes = new HashSet<>();

                // every queried product is a subscription
                for (ProductQuery product : products) {
                    productTypes.add("subs");
                }

                if (productTypes.size() > 1) {
                    Assert.invalidArgument("All products should be of the same product type.");
                    return;
                }
            }

            params.productList = ImmutableSequence.copyOf(products);

            if (params.productList == null) {
                Assert.invalidArgument("Product list must be set to a non empty list.");
                return;
            }

            _client.queryProductDetails(new ProductListQuery(params), new ProductDetailsCallback() {
                @Override
                public void onProductDetailsResponse(BillingStatus billingResult, ProductQueryResult productDetailsQueryResult) {
                    // On failure _productList keeps its previous value, which is null on the first
                    // run.
                    if (billingResult.responseCode != 0) {
                        return;
                    }

                    List<ProductInfo> productDetailsList = productDetailsQueryResult.products;

                    _productList = productDetailsList;
                }
            });
        }
    }

    /**
     * Only a successful response replaces _purchases.
     */
    private void queryPurchases() {
        if (((BillingConnectionImpl) _client).isReady()) {
            PurchasesCallback callback = new PurchasesCallback() {
                @Override
                public void onQueryPurchasesResponse(BillingStatus billingResult, List<PurchaseRecord> list) {
                    if (billingResult.responseCode != 0) {
                        return;
                    }

                    _purchases = list;
                }
            };

            BillingConnectionImpl client = (BillingConnectionImpl) _client;
            // the query runs asynchronously; when it cannot be started the callback gets an empty list
            if (BillingConnectionImpl.submit(new PurchasesQueryTask(client, callback), 30000L,
                    new ClientRunnable(13, client, callback), client.getHandler(), client.getExecutor()) == null) {
                // This path goes through the same callback, which stores the list only when the
                // code is 0.
                BillingStatus result = client.unavailableResult();
                client.logResult(25, 9, result);
                ImmutableIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
                callback.onQueryPurchasesResponse(result, ImmutableArrayList.EMPTY);
            }
        }
    }

    /**
     * True when the product id is one of inviteProductNames.
     */
    private boolean isInviteProductName(ProductInfo product) {
        List<String> inviteProductIds = Arrays.asList(inviteProductNames);

        String pid = product.productId;
        return inviteProductIds.contains(pid);
    }

    /**
     * True when the product id is one of inviteProductNames.
     */
    private boolean isInviteProductNameForParams(ProductInfo product) {
        List<String> inviteProductIds = Arrays.asList(inviteProductNames);

        String pid = product.productId;
        return inviteProductIds.contains(pid);
    }

    /**
     * True when the product id is one of tagProductNames.
     */
    private boolean isTagProductName(ProductInfo product) {
        List<String> tagProductIds = Arrays.asList(tagProductNames);

        String pid = product.productId;
        return tagProductIds.contains(pid);
    }

    /**
     * Returns the first invite offer whose id matches the plan. For example, yearly=true and
     * multi=false looks for "premium-invite-basic-annual". Returns null when products are not
     * loaded or nothing matches.
     */
    public OfferDetails getShareProductDetails(boolean yearly, boolean multi) {
        if (_productList != null) {
            List<ProductInfo> inviteProducts = _productList.stream().filter(this::isInviteProductName).collect(Collectors.toList());

            String offerId = getIdForPlan(yearly, multi);

            for (ProductInfo product : inviteProducts) {
                List<OfferDetails> productDetails = product.offers;
                if (productDetails == null) {
                    continue;
                }

                for (OfferDetails pd : productDetails) {
                    if (Helpers.safeEquals(offerId, pd.offerId)) {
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
    public ShareProductParams getShareProductParams(boolean yearly, boolean multi) {
        if (_productList != null) {
            List<ProductInfo> inviteProducts = _productList.stream().filter(this::isInviteProductNameForParams).collect(Collectors.toList());

            String offerId = getIdForPlan(yearly, multi);

            for (ProductInfo product : inviteProducts) {
                List<OfferDetails> productDetails = product.offers;
                if (productDetails == null) {
                    continue;
                }

                for (OfferDetails pd : productDetails) {

                    String offerToken = pd.offerToken;
                    if (Helpers.safeEquals(offerId, pd.offerId)) {
                        ProductParamsBuilder builder = new ProductParamsBuilder(6, false);
                        builder.setProduct(product);
                        if (!TextUtils.isEmpty(offerToken)) {
                            builder.offerToken = offerToken;
                        } else {
                            Assert.invalidArgument("offerToken can not be empty");
                            return null;
                        }

                        if (builder.product != null) {
                            return new ShareProductParams(builder);
                        } else {
                            Assert.missingValue("ProductDetails is required for constructing ProductDetailsParams.");
                            return null;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only the offers of the first tag product in _productList are searched. The first offer whose
     * id starts with either prefix wins, e.g. "premium-tag-yearly" or "premium-public-tag-yearly"
     * when yearly.
     */
    public OfferDetails getTagProductDetails(boolean yearly) {
        if (_productList != null) {
            List<ProductInfo> tagProducts = _productList.stream().filter(this::isTagProductName).collect(Collectors.toList());

            if (tagProducts.size() > 0) {
                String prefix = yearly ? "premium-tag-yearly" :
                        "premium-tag-monthly";

                String publicPrefix = yearly ? "premium-public-tag-yearly" :
                        "premium-public-tag-monthly";

                List<OfferDetails> list = tagProducts.get(0).offers;

                for (OfferDetails pd : list) {
                    if (pd.offerId.startsWith(prefix) || pd.offerId.startsWith(publicPrefix)) {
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
    public Pair<PurchaseRecord, ProductInfo> getTagPurchase(GGroup group) {
        long expiration = group.getExpirationTime();

        if (_productList != null && _purchases != null) {

            PurchaseRecord purchase = null;
            if (_purchases.size() == 1) {
                purchase = _purchases.get(0);
            } else {
                for (PurchaseRecord pur : _purchases) {
                    String pid = (String) pur.getProducts().get(0);
                    if (!Arrays.asList(tagProductNames).contains(pid)) continue;

                    if ((expiration - pur.json.optLong("purchaseTime")) % 10000L == 0) {
                        purchase = pur;
                        break;
                    }

                    purchase = pur;
                }
            }

            // A pair is returned only when the chosen purchase's first product id is a tag id
            // present in _productList.
            if (purchase != null) {
                String purProductId = (String) purchase.getProducts().get(0);
                for (ProductInfo product : _productList) {
                    String pid = product.productId;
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
     * Pairs the first cached purchase whose first product is an invite id with the matching
     * product details. Returns null if either cache is unloaded.
     */
    public Pair<PurchaseRecord, ProductInfo> getPremiumSharePurchase() {
        if (_productList != null && _purchases != null) {
            PurchaseRecord purchase = _purchases.stream().filter(p -> {
                String pid = (String) p.getProducts().get(0);
                return Arrays.asList(inviteProductNames).contains(pid);
            })
                    .findFirst()
                    .orElse(null);

            if (purchase != null) {
                String purProductId = (String) purchase.getProducts().get(0);
                for (ProductInfo product : _productList) {
                    String pid = product.productId;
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
     * Only purchases whose json has "acknowledged" explicitly false are sent. A missing key counts
     * as already acknowledged.
     */
    public void acknowledgePurchase(final PurchaseRecord purchase) {
        if(purchase == null) return;

        if (!purchase.json.optBoolean("acknowledged", true) &&
                ((BillingConnectionImpl) _client).isReady()) {

            String sku = purchase.getPurchaseToken();
            if (sku == null) {
                Assert.invalidArgument("Purchase token must be set");
                return;
            }

            AcknowledgeRequest acknowledgePurchaseParams = new AcknowledgeRequest();
            acknowledgePurchaseParams.purchaseToken = sku;

            _client.acknowledge(acknowledgePurchaseParams, new AcknowledgeCallback() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingStatus result) {
                    // On response, the purchase is appended to the cached purchases list.
                    _purchases.add(purchase);
                }
            });
        }
    }

    /**
     * True when the purchases are loaded and there are none
     */
    public boolean isEligibleForNewSubscriberOffer() {
        return _purchases != null ? _purchases.isEmpty() : false;
    }

    /**
     * Returns the cached list itself, which is null until loaded.
     */
    public List<PurchaseRecord> getPurchases() {
        return _purchases;
    }

    /**
     * Searches the offers of every loaded product and returns the first whose id equals offerName.
     * Returns null for an empty name or unloaded products.
     */
    public OfferDetails findOfferByName(String offerName) {
        if (!Helpers.isEmpty(offerName) && _productList != null) {
            for (ProductInfo product : _productList) {
                List<OfferDetails> offers = product.offers;
                if (offers == null) continue;

                for (OfferDetails offer : offers) {
                    if (Helpers.safeEquals(offerName, offer.offerId)) {
                        return offer;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Maps each of the four plan combinations to its invite offer id.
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
     * The listener is stored before the null check, so a null listener clears any earlier one.
     * True only when the launch returns 0; the outcome arrives later through onPurchasesUpdated.
     */
    public boolean initiateInviteSubscriptionPurchaseFlow(final FragmentActivity activity, ShareProductParams productParams, final BillingResultListener listener) {
        this._listener = listener;
        if (listener == null) return false;

        if (((BillingConnectionImpl) _client).isReady() && productParams != null) {
            FlowRequestBuilder flowBuilder = FlowRequest.newBuilder();
            flowBuilder.productParamsList = new ArrayList<>(Arrays.asList(productParams));
            FlowRequest flowParams = flowBuilder.build();

            int responseCode = _client.launchFlow(activity, flowParams).responseCode;

            if (responseCode == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the other flows, this one checks neither readiness nor a non-null listener. A null
     * productDetails returns false.
     */
    public boolean initiateBillingFlowForOfferDetails(final FragmentActivity activity, ProductInfo product, OfferDetails productDetails, final BillingResultListener listener){
        this._listener = listener;

        if(productDetails != null){
            ProductParamsBuilder builder = new ProductParamsBuilder(6, false);
            builder.setProduct(product);

            String offerToken = productDetails.offerToken;
            if (!TextUtils.isEmpty(offerToken)) {
                builder.offerToken = offerToken;
            } else {
                Assert.invalidArgument("offerToken can not be empty");
                return false;
            }

            if (builder.product != null) {
                ShareProductParams params = new ShareProductParams(builder);

                FlowRequestBuilder flowBuilder = FlowRequest.newBuilder();
                flowBuilder.productParamsList = new ArrayList<>(Arrays.asList(params));
                FlowRequest flowParams = flowBuilder.build();

                int responseCode = _client.launchFlow(activity, flowParams).responseCode;

                if (responseCode == 0) {
                    return true;
                }
            } else {
                Assert.missingValue("ProductDetails is required for constructing ProductDetailsParams.");
                return false;
            }
        }

        return false;
    }

    /**
     * Returns the launched offer, or null when the client isn't ready, no unpurchased tag product
     * exists, no offer matches, or the launch fails.
     */
    public OfferDetails initiateTagSubscriptionPurchaseFlow(boolean yearly, final FragmentActivity activity, final BillingResultListener listener) {
        _listener = listener;
        if(listener == null) return null;

        if (((BillingConnectionImpl) _client).isReady()) {
            ProductInfo product = getNextAvailableTagSubscription();
            if (product != null) {
                List<OfferDetails> productDetails = product.offers;

                String prefix = yearly ? "premium-tag-yearly" :
                        "premium-tag-monthly";

                String publicPrefix = yearly ? "premium-public-tag-yearly" :
                        "premium-public-tag-monthly";

                OfferDetails filteredProduct = null;

                if (productDetails == null) {
                    return null;
                }

                // The last matching offer wins here, whereas getOfferForTagProduct keeps the
                // first.
                for (OfferDetails pd : productDetails) {
                    if (pd.offerId.startsWith(prefix) || pd.offerId.startsWith(publicPrefix)) {
                        filteredProduct = pd;
                    }
                }

                OfferDetails finalFilteredProduct = filteredProduct;
                if (finalFilteredProduct == null) {
                    return null;
                }

                String offerToken = filteredProduct.offerToken;

                ProductParamsBuilder productDetailsParamsBuilder = new ProductParamsBuilder(6, false);
                productDetailsParamsBuilder.setProduct(product);
                if (!TextUtils.isEmpty(offerToken)) {
                    productDetailsParamsBuilder.offerToken = offerToken;
                } else {
                    Assert.invalidArgument("offerToken can not be empty");
                    return null;
                }

                if (productDetailsParamsBuilder.product != null) {
                    ShareProductParams productDetailsParams = new ShareProductParams(productDetailsParamsBuilder);

                    FlowRequestBuilder flowBuilder = FlowRequest.newBuilder();
                    flowBuilder.productParamsList = new ArrayList<>(Arrays.asList(productDetailsParams));
                    FlowRequest flowParams = flowBuilder.build();

                    int responseCode = _client.launchFlow(activity, flowParams).responseCode;

                    if (responseCode == 0) {
                        return filteredProduct;
                    }
                } else {
                    Assert.missingValue("ProductDetails is required for constructing ProductDetailsParams.");
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first tag product, in _productList order, whose id is not the first product of
     * any cached purchase. Returns null when every tag product is taken or a cache is unloaded.
     */
    private ProductInfo getNextAvailableTagSubscription() {
        if (_productList == null || _purchases == null) {
            return null;
        }

        for (ProductInfo product : _productList) {
            String pid = product.productId;

            if (!Arrays.asList(tagProductNames).contains(pid)) continue;

            boolean available = true;
            for (PurchaseRecord purchase : _purchases) {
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
     * Returns the first offer whose id starts with the tag prefix or the public tag prefix for the
     * period.
     */
    public OfferDetails getOfferForTagProduct(ProductInfo tagProduct, boolean yearly){
        if (tagProduct == null) return null;

        List<OfferDetails> productDetails = tagProduct.offers;
        if(productDetails == null) return null;

        String prefix = yearly ? "premium-tag-yearly" :
                "premium-tag-monthly";

        String publicPrefix = yearly ? "premium-public-tag-yearly" :
                "premium-public-tag-monthly";

        for (OfferDetails tpd : productDetails) {
            if (tpd.offerId.startsWith(prefix) || tpd.offerId.startsWith(publicPrefix)) {
                return tpd;
            }
        }

        return null;
    }

    /**
     * Plain substring test, so "premium-invite-multi-annual" gives true. A null or empty id gives
     * false.
     */
    public boolean isProductMulti(String productId) {
        return Helpers.isEmpty(productId) ? false : productId.contains("multi");
    }

    /**
     * Prefers the first phase with recurrenceMode 0 and otherwise falls back to the first phase.
     * An empty phase list makes get(0) throw.
     */
    public static String getRecurringPrice(OfferDetails purchase) {
        List<PricePhase> offers = purchase.pricing.phases;
        for (PricePhase pp : offers) {
            if (pp.recurrenceMode == 0) {
                return pp.formattedPrice;
            }
        }

        return offers.get(0).formattedPrice;
    }

    /**
     * Creates the shared instance on first use.
     */
    public static BillingManager instance() {
        if (_instance == null) {
            _instance = new BillingManager();
        }

        return _instance;
    }
}
