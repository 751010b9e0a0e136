package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.HalFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import unnamed.ModifierHelpers;
import unnamed.CompositionLocalMap;
import unnamed.Composer;
import unnamed.Arrangement;
import unnamed.ColorKt;
import unnamed.TopAppBarKt;
import unnamed.TextKt;
import unnamed.ColorRole;
import unnamed.ButtonKt;
import unnamed.PurchasesLambda;
import unnamed.AlignmentConstants;
import unnamed.Assert;
import unnamed.ComposedModifierKt;
import unnamed.ComposerKt;
import unnamed.ScaffoldKt;
import unnamed.ComposeFactory;
import unnamed.SizeKt;
import unnamed.BoxKt;
import unnamed.ScopeUpdate;
import unnamed.ListLambda;
import unnamed.ScaffoldScope;
import unnamed.MeasurePolicy;
import unnamed.PurchaseClickListener;
import unnamed.UnitValue;
import unnamed.PurchaseItemLambda;
import unnamed.BoxScope;
import unnamed.AtomicHelper;
import unnamed.ButtonColors;
import unnamed.ViewCompositionStrategies;
import unnamed.LocalContextKey;
import unnamed.MaterialTheme;
import unnamed.DefaultConstructorMarker;
import unnamed.ComposeUiNode;
import unnamed.ComposerImpl;
import unnamed.ChangedFlags;
import unnamed.Purchase;
import unnamed.Function0;
import unnamed.ComposableLambda;
import unnamed.SafeDispatchKt;
import unnamed.ModifierCompanion;
import unnamed.Function1;
import unnamed.ThresholdConfig;
import unnamed.Alignment;
import unnamed.SizeSpec;
import unnamed.Modifier;
import unnamed.ComposerEmpty;
import unnamed.ComposeScope;
import unnamed.LazyScope;
import unnamed.SurfaceKt;
import unnamed.Strings;

public final class FragmentSubscriptionRecovery extends GFragment {
    public static final Companion Companion = new Companion(null);
    public static final int $stable;

    static {
        $stable = 8;
    }

    /**
     * Re-runs NoSubscriptionsView with bit 0 of changed set. The trailing int is not used.
     */
    private static final UnitValue NoSubscriptionsView$lambda$0(FragmentSubscriptionRecovery recovery, int changed,
            Composer composer, int force) {
        recovery.NoSubscriptionsView(composer, ChangedFlags.D(changed | 1));
        return UnitValue.a;
    }

    private static final UnitValue PurchaseView$lambda$0(Purchase purchase, FragmentSubscriptionRecovery recovery,
            BoxScope column, Composer composer, int changed) {
        // Example: changed 0x10 gives false; 0x11 or 0x00 gives true.
        boolean shouldExecute = (changed & 0x11) != 16;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.O(forceFlag, shouldExecute)) {
            Alignment start = AlignmentConstants.n;
            ModifierCompanion modifierCompanion = ModifierCompanion.a;
            // 12 units of padding on both axes around the purchase details.
            Modifier padded = SizeKt.M(modifierCompanion, 12.0F, 12.0F);
            MeasurePolicy measurePolicy = BoxKt.a(Arrangement.b, start, composerImpl, 48);
            int hashCode = Long.hashCode(composerImpl.T);
            CompositionLocalMap localMap = composerImpl.l();
            Modifier materialized = ComposedModifierKt.t(composerImpl, padded);
            ComposeFactory factory = ComposeUiNode.b;
            composerImpl.a0();
            if (composerImpl.S) {
                composerImpl.k(factory);
            } else {
                composerImpl.j0();
            }
            ComposerKt.S(composerImpl, ComposeUiNode.g, measurePolicy);
            ComposerKt.S(composerImpl, ComposeUiNode.f, localMap);
            Integer compositeKey = hashCode;
            ComposerKt.S(composerImpl, ComposeUiNode.j, compositeKey);
            ComposerKt.R(composerImpl, ComposeUiNode.k);
            ComposerKt.S(composerImpl, ComposeUiNode.d, materialized);
            ArrayList products = purchase.a();
            JSONObject json = purchase.c;
            // A purchase with an empty product list throws IndexOutOfBoundsException here; only
            // the first product is shown.
            TextKt.b("Product: " + products.get(0), null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 131070);
            // optString returns an empty string for a missing key, so a missing and an empty
            // orderId both become null below.
            String orderId = json.optString("orderId");
            TextKt.b(Strings.i("Order ID: ", TextUtils.isEmpty(orderId) ? null : orderId), null, 0L, 0L, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
            // A missing purchaseTime reads as 0, so the epoch is shown rather than failing.
            Date date = new Date(json.optLong("purchaseTime"));
            // Locale.ENGLISH keeps the digits and the 24-hour "yyyy-MM-dd HH:mm" pattern the same
            // on every device. The time zone is still the device default.
            TextKt.b(Strings.i("Purchase Date: ", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(date)),
                    null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
            Context context = (Context) composerImpl.j(LocalContextKey.b);
            ButtonColors buttonColors = MaterialTheme.a(SafeDispatchKt.h(R.color.map_branding_primary, composerImpl), 0L,
                    composerImpl, 14);
            // Only the button's surrounding padding is set here; its label comes from the shared
            // lambda.
            Modifier buttonModifier = SizeKt.L(modifierCompanion, 12.0F).d(SizeSpec.a);
            // The click listener is rebuilt only when one of recovery, context or purchase is
            // reported changed, or when the stored slot is ComposerEmpty.a. Otherwise the stored
            // instance is reused.
            boolean inputsChanged = composerImpl.h(recovery) | composerImpl.h(context) | composerImpl.h(purchase);
            Object onClick = composerImpl.L();
            if (inputsChanged || onClick == ComposerEmpty.a) {
                onClick = new PurchaseClickListener(10, recovery, context, purchase);
                composerImpl.g0(onClick);
            }
            ButtonKt.a((Function0) onClick, buttonModifier, false, null, buttonColors, null, null,
                    ComposableSingletons$FragmentSubscriptionRecoveryKt.INSTANCE.getLambda$411104101$briroto(),
                    composerImpl, 805306416, 492);
            composerImpl.p(true);
        } else {
            composerImpl.R();
        }
        return UnitValue.a;
    }

    private static final UnitValue PurchaseView$lambda$0$0$0$0(FragmentSubscriptionRecovery recovery, Context context,
            Purchase purchase) {
        // Email is tried first. When no app can take the mailto intent, the same text goes to the
        // clipboard instead, so the button always does one of the two.
        if (!recovery.shareViaEmail(context, purchase)) {
            recovery.copyToClipboard(purchase);
        }
        return UnitValue.a;
    }

    /**
     * Re-runs PurchaseView for the same purchase with bit 0 of changed set. The trailing int is
     * not used.
     */
    private static final UnitValue PurchaseView$lambda$1(FragmentSubscriptionRecovery recovery, Purchase purchase,
            int changed, Composer composer, int force) {
        recovery.PurchaseView(purchase, composer, ChangedFlags.D(changed | 1));
        return UnitValue.a;
    }

    /**
     * Builds the list: one header item always, then one item per purchase when the list is
     * non-null.
     */
    private static final UnitValue RecoveryScreen$lambda$0$0(List list, FragmentSubscriptionRecovery recovery,
            LazyScope scope) {
        ListLambda header = new ListLambda(18, list, recovery);
        LazyScope.b(scope, new ComposableLambda(-401572700, header, true));
        // A null purchase list yields only the header item. The header then shows the
        // no-subscriptions card, because it treats null like empty.
        if (list != null) {
            int size = list.size();
            ListItemLambda itemContent = new ListItemLambda(recovery, list, 4);
            LazyScope.a(scope, size, new ComposableLambda(-996054080, itemContent, true));
        }
        return UnitValue.a;
    }

    private static final UnitValue RecoveryScreen$lambda$0$0$0(List list, FragmentSubscriptionRecovery recovery,
            ComposeScope itemScope, Composer composer, int changed) {
        boolean shouldExecute = (changed & 0x11) != 16;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.O(forceFlag, shouldExecute)) {
            // Instructions appear above the purchase cards only when at least one purchase exists.
            if (list != null && !list.isEmpty()) {
                composerImpl.W(-1768253224);
                recovery.SubscriptionInstructionsView(composerImpl, 0);
                composerImpl.p(false);
            } else {
                composerImpl.W(-1768318975);
                recovery.NoSubscriptionsView(composerImpl, 0);
                composerImpl.p(false);
            }
        } else {
            composerImpl.R();
        }
        return UnitValue.a;
    }

    private static final UnitValue RecoveryScreen$lambda$0$0$1(FragmentSubscriptionRecovery recovery, List list,
            ComposeScope itemScope, int index, Composer composer, int changed) {
        // Bits 0x30 carry the state of index. When the caller left them 0, they are filled with 32
        // or 16 from the index check.
        if ((changed & 0x30) == 0) {
            changed |= ((ComposerImpl) composer).d(index) ? 32 : 16;
        }
        // Example: changed 0x90 (bits 16 and 128, bit 0 clear) gives false; 0xA0 or 0x91 gives
        // true.
        boolean shouldExecute = (changed & 0x91) != 144;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.O(forceFlag, shouldExecute)) {
            // The element is cast to Purchase, so the list must hold only Purchase objects.
            Object item = list.get(index);
            recovery.PurchaseView((Purchase) item, composerImpl, 0);
        } else {
            composerImpl.R();
        }
        return UnitValue.a;
    }

    /**
     * Re-runs RecoveryScreen with bit 0 of changed set. The trailing int is not used.
     */
    private static final UnitValue RecoveryScreen$lambda$1(FragmentSubscriptionRecovery recovery, int changed,
            Composer composer, int force) {
        recovery.RecoveryScreen(composer, ChangedFlags.D(changed | 1));
        return UnitValue.a;
    }

    /**
     * Re-runs SubscriptionInstructionsView with bit 0 of changed set. The trailing int is not
     * used.
     */
    private static final UnitValue SubscriptionInstructionsView$lambda$0(FragmentSubscriptionRecovery recovery,
            int changed, Composer composer, int force) {
        recovery.SubscriptionInstructionsView(composer, ChangedFlags.D(changed | 1));
        return UnitValue.a;
    }

    /**
     * Used when no email app is available.
     */
    private final void copyToClipboard(Purchase purchase) {
        HalFactory.createClipboard(getContext()).copy(getFullData(purchase));
    }

    /**
     * Builds the support text: user ID, first linked account's display name, and the purchase's
     * stored data as one JSON object.
     */
    private final String getFullData(Purchase purchase) {
        try {
            JSONObject object = new JSONObject();
            object.put("Briroto ID", G.get().getBriroto().getUserManager().getSelf().getId());
            GArray<GLinkedAccount> accounts = G.get().getBriroto().getLinkedAccountsManager().getAccounts();
            // Only the first linked account is reported. With no accounts the "Linked e-mail" key
            // is left out. A null account puts a null value, which org.json's put treats as
            // removing the key, so it is absent then too.
            if (accounts.length() > 0) {
                GLinkedAccount account = accounts.at(0);
                object.put("Linked e-mail", account != null ? account.getDisplayName() : null);
            }
            object.put("Subscription data", purchase.a);
            // Indent of 2 gives multi-line JSON readable in an email body or on the clipboard.
            return object.toString(2);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Entry points used by the generated lambda classes.
    public static UnitValue callRecoveryScreenRestart(FragmentSubscriptionRecovery recovery, int changed,
            Composer composer, int force) {
        return RecoveryScreen$lambda$1(recovery, changed, composer, force);
    }

    public static final FragmentSubscriptionRecovery newInstance() {
        return Companion.newInstance();
    }

    public static UnitValue callRecoveryScreenContent(List list, FragmentSubscriptionRecovery recovery,
            LazyScope scope) {
        return RecoveryScreen$lambda$0$0(list, recovery, scope);
    }

    private static final UnitValue onCreateView$lambda$0$0(FragmentSubscriptionRecovery recovery, Composer composer,
            int changed) {
        // Example: changed 2 gives false; 0, 1 or 3 gives true.
        boolean shouldExecute = (changed & 3) != 2;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.O(forceFlag, shouldExecute)) {
            ScaffoldKt.a(null, null, null,
                    AtomicHelper.Q(-476008220, new SubscriptionRecoverySlot(recovery, 1), composerImpl), composerImpl,
                    3072, 7);
        } else {
            composerImpl.R();
        }
        return UnitValue.a;
    }

    private static final UnitValue onCreateView$lambda$0$0$0(FragmentSubscriptionRecovery recovery, Composer composer,
            int changed) {
        boolean shouldExecute = (changed & 3) != 2;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.O(forceFlag, shouldExecute)) {
            TopAppBarKt.h(null, null, null, null, null, 0, 0L, 0L, null,
                    AtomicHelper.Q(1075253683, new ThreeArgDispatcher(3, recovery), composerImpl), composerImpl,
                    805306368);
        } else {
            composerImpl.R();
        }
        return UnitValue.a;
    }

    private static final UnitValue onCreateView$lambda$0$0$0$0(FragmentSubscriptionRecovery recovery,
            ScaffoldScope padding, Composer composer, int changed) {
        // Bits 0x06 carry the state of padding. When the caller left them 0, they are set to 4 or
        // 2.
        if ((changed & 6) == 0) {
            changed |= ((ComposerImpl) composer).f(padding) ? 4 : 2;
        }
        // Example: changed 0x12 gives false; 0x14 or 0x13 gives true.
        boolean shouldExecute = (changed & 0x13) != 18;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.O(forceFlag, shouldExecute)) {
            long colorAttribute = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, composerImpl, 0);
            ColorRole rectangle = SurfaceKt.k;
            Modifier modifier = SizeKt.K(ModifierHelpers.i(ModifierCompanion.a, colorAttribute, rectangle), padding);
            Alignment center = AlignmentConstants.o;
            MeasurePolicy measurePolicy = BoxKt.a(Arrangement.b, center, composerImpl, 48);
            int hashCode = Long.hashCode(composerImpl.T);
            CompositionLocalMap localMap = composerImpl.l();
            Modifier materialized = ComposedModifierKt.t(composerImpl, modifier);
            ComposeFactory factory = ComposeUiNode.b;
            composerImpl.a0();
            if (composerImpl.S) {
                composerImpl.k(factory);
            } else {
                composerImpl.j0();
            }
            ComposerKt.S(composerImpl, ComposeUiNode.g, measurePolicy);
            ComposerKt.S(composerImpl, ComposeUiNode.f, localMap);
            Integer compositeKey = hashCode;
            ComposerKt.S(composerImpl, ComposeUiNode.j, compositeKey);
            ComposerKt.R(composerImpl, ComposeUiNode.k);
            ComposerKt.S(composerImpl, ComposeUiNode.d, materialized);
            // The whole list sits inside a box filled with the primary background color and inset
            // by the scaffold padding.
            recovery.RecoveryScreen(composerImpl, 0);
            composerImpl.p(true);
        } else {
            composerImpl.R();
        }
        return UnitValue.a;
    }

    public static UnitValue callOnCreateViewContent(FragmentSubscriptionRecovery recovery, Composer composer,
            int changed) {
        return onCreateView$lambda$0$0(recovery, composer, changed);
    }

    public static UnitValue callRecoveryScreenHeader(List list, FragmentSubscriptionRecovery recovery,
            ComposeScope itemScope, Composer composer, int changed) {
        return RecoveryScreen$lambda$0$0$0(list, recovery, itemScope, composer, changed);
    }

    public static UnitValue callPurchaseViewRestart(FragmentSubscriptionRecovery recovery, Purchase purchase,
            int changed, Composer composer, int force) {
        return PurchaseView$lambda$1(recovery, purchase, changed, composer, force);
    }

    public static UnitValue callOnCreateViewBody(FragmentSubscriptionRecovery recovery, ScaffoldScope padding,
            Composer composer, int changed) {
        return onCreateView$lambda$0$0$0$0(recovery, padding, composer, changed);
    }

    /**
     * Returns true only when an email activity was started.
     */
    private final boolean shareViaEmail(Context context, Purchase purchase) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        // A SENDTO intent with a bare mailto: URI matches only apps that handle mailto links.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@company.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "Subscription recovery");
        intent.putExtra("android.intent.extra.TEXT", getFullData(purchase));
        // Returning before startActivity when nothing resolves the intent keeps the fragment from
        // starting an activity no app can handle.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    public static UnitValue callOnCreateViewScaffold(FragmentSubscriptionRecovery recovery, Composer composer,
            int changed) {
        return onCreateView$lambda$0$0$0(recovery, composer, changed);
    }

    public static UnitValue callNoSubscriptionsViewRestart(FragmentSubscriptionRecovery recovery, int changed,
            Composer composer, int force) {
        return NoSubscriptionsView$lambda$0(recovery, changed, composer, force);
    }

    public static UnitValue callRecoveryScreenItem(FragmentSubscriptionRecovery recovery, List list,
            ComposeScope itemScope, int index, Composer composer, int changed) {
        return RecoveryScreen$lambda$0$0$1(recovery, list, itemScope, index, composer, changed);
    }

    public static UnitValue callPurchaseShare(FragmentSubscriptionRecovery recovery, Context context,
            Purchase purchase) {
        return PurchaseView$lambda$0$0$0$0(recovery, context, purchase);
    }

    public static UnitValue callPurchaseViewContent(Purchase purchase, FragmentSubscriptionRecovery recovery,
            BoxScope column, Composer composer, int changed) {
        return PurchaseView$lambda$0(purchase, recovery, column, composer, changed);
    }

    public static UnitValue callSubscriptionInstructionsViewRestart(FragmentSubscriptionRecovery recovery,
            int changed, Composer composer, int force) {
        return SubscriptionInstructionsView$lambda$0(recovery, changed, composer, force);
    }

    public final void NoSubscriptionsView(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.Y(-139486762);
        int forceFlag = changed & 1;
        // These views take no parameters, so only bit 0 of changed feeds both arguments. With
        // changed 0 both are 0 and false.
        if (composerImpl.O(forceFlag, forceFlag != 0)) {
            SurfaceKt.d(SizeSpec.b(SizeSpec.a, 100.0F, 1), null,
                    ColorKt.i(ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composerImpl, 0), composerImpl),
                    null, ComposableSingletons$FragmentSubscriptionRecoveryKt.INSTANCE.getLambda$_1052112312$briroto(),
                    composerImpl, 196614, 26);
        } else {
            composerImpl.R();
        }
        // The restart wrapper keeps this call's changed value and re-runs the view with bit 0 set.
        ScopeUpdate scope = composerImpl.r();
        if (scope != null) {
            scope.d = new SubscriptionRecoveryRestart(this, changed, 1);
        }
    }

    public final void PurchaseView(Purchase purchase, Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.Y(801754045);
        int dirty;
        // dirty starts from changed. Bits 0x06 are filled for purchase and bits 0x30 for this,
        // each only when the caller left them 0.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.h(purchase) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.h(this) ? 32 : 16;
        }
        // Example: dirty 0x12 gives false; 0x16 or 0x13 gives true.
        if (composerImpl.O(dirty & 1, (dirty & 0x13) != 18)) {
            SurfaceKt.d(SizeSpec.b(SizeSpec.a, 100.0F, 1), null,
                    ColorKt.i(ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composerImpl, 0), composerImpl),
                    null, AtomicHelper.Q(-1719834229, new ListLambda(17, purchase, this), composerImpl), composerImpl,
                    196614, 26);
        } else {
            composerImpl.R();
        }
        ScopeUpdate scope = composerImpl.r();
        if (scope != null) {
            scope.d = new PurchaseItemLambda(changed, 22, this, purchase);
        }
    }

    public final void RecoveryScreen(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.Y(-885337703);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composerImpl.h(this) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if (composerImpl.O(dirty & 1, (dirty & 3) != 2)) {
            // Purchases are read from BillingManager on every pass through this branch, and the
            // result may be null (handled in the list builders).
            List<Purchase> purchases = BillingManager.instance().getPurchases();
            // 24 units of outer padding, with 12 units between list items below.
            Modifier modifier = SizeKt.M(SizeSpec.c, 24.0F, 24.0F);
            ThresholdConfig spacing = new ThresholdConfig(12.0F, new Assert(3));
            // The list content lambda is rebuilt only when purchases or this is reported changed,
            // or nothing was stored yet.
            boolean inputsChanged = composerImpl.h(purchases) | composerImpl.h(this);
            Object content = composerImpl.L();
            if (inputsChanged || content == ComposerEmpty.a) {
                content = new PurchasesLambda(23, purchases, this);
                composerImpl.g0(content);
            }
            ModifierHelpers.e(modifier, null, null, spacing, null, null, false, null, (Function1) content,
                    composerImpl, 24582, 494);
        } else {
            composerImpl.R();
        }
        ScopeUpdate scope = composerImpl.r();
        if (scope != null) {
            // Tag 0 goes with RecoveryScreen here. NoSubscriptionsView uses 1 and
            // SubscriptionInstructionsView uses 2.
            scope.d = new SubscriptionRecoveryRestart(this, changed, 0);
        }
    }

    public final void SubscriptionInstructionsView(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.Y(-211549345);
        int forceFlag = changed & 1;
        if (composerImpl.O(forceFlag, forceFlag != 0)) {
            SurfaceKt.d(SizeSpec.b(SizeSpec.a, 100.0F, 1), null,
                    ColorKt.i(ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composerImpl, 0), composerImpl),
                    null, ComposableSingletons$FragmentSubscriptionRecoveryKt.INSTANCE.getLambda$1094447917$briroto(),
                    composerImpl, 196614, 26);
        } else {
            composerImpl.R();
        }
        ScopeUpdate scope = composerImpl.r();
        if (scope != null) {
            scope.d = new SubscriptionRecoveryRestart(this, changed, 2);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.subscriptions);
    }

    @Override
    public boolean shouldShowUpButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ComposeView view = new ComposeView(Objects.requireNonNull(requireContext()), null, 6, 0);
        view.setViewCompositionStrategy(ViewCompositionStrategies.D);
        view.setContent(new ComposableLambda(229287480, new SubscriptionRecoverySlot(this, 0), true));
        return view;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates as-is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)"; this
        // method never returns.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * No arguments bundle is attached; the fragment needs none.
         */
        public final FragmentSubscriptionRecovery newInstance() {
            return new FragmentSubscriptionRecovery();
        }
    }
}
