/*
 * Shows the user's store subscription purchases on a Compose screen hosted in a fragment, and lets
 * the user send each purchase's details for recovery. onCreateView creates a ComposeView whose
 * content nests a MaterialTheme, a scaffold and a padded column around RecoveryScreen.
 * RecoveryScreen reads purchases from BillingManager and builds a lazy list: first a header card,
 * which shows instructions when purchases exist and a no-subscriptions card otherwise, then one
 * PurchaseView card per purchase. Each card's button first tries an email intent carrying
 * getFullData's JSON, and copies that same JSON to the clipboard if no email app resolves. Each
 * private lambda body has a public call* method that forwards to it, and each restartable view
 * registers a restart lambda so the composer can re-run that view alone.
 */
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

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.material3.ButtonColors;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.CardKt;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.ViewCompositionStrategy;
import androidx.compose.ui.res.ColorResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.CardColorFactory;
import unnamed.ItemLambda;
import unnamed.ListLambda;
import unnamed.NodeUpdater;
import unnamed.PurchasesLambda;
import unnamed.SpacedArrangement;
import unnamed.TextHelper;
import unnamed.UpdateScopeLambda;
import unnamed.Backgrounds;
import unnamed.Scaffolds;
import unnamed.LayoutModifiers;
import unnamed.ClickActionLambda;
import unnamed.ButtonColorFactory;
import unnamed.SizeModifiers;
import com.android.billingclient.api.Purchase;

/**
 * Fragment screen with the subscriptions title and an up button. It keeps no instance fields, so
 * everything it shows is rebuilt from BillingManager and the user managers whenever the UI
 * composes.
 */
public final class FragmentSubscriptionRecovery extends GFragment {
    /**
     * Single companion instance, created through the marker constructor. Its newInstance is the
     * factory behind the static newInstance.
     */
    public static final Companion Companion = new Companion(null);
    public static final int $stable;

    static {
        $stable = 8;
    }

    /**
     * Restart body for NoSubscriptionsView. OR-ing 1 into the flags sets the low bit that the view
     * passes to shouldExecute as its force flag, so the re-run is never skipped. The trailing
     * force argument is not read.
     */
    private static final Unit NoSubscriptionsView$lambda$0(FragmentSubscriptionRecovery recovery, int changed,
            Composer composer, int force) {
        recovery.NoSubscriptionsView(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    private static final Unit PurchaseView$lambda$0(Purchase purchase, FragmentSubscriptionRecovery recovery,
            ColumnScope column, Composer composer, int changed) {
        // The mask test and the low force bit go to shouldExecute, which decides whether to emit
        // the card's column or skip to the group end because nothing changed.
        boolean shouldExecute = (changed & 0x11) != 16;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldExecute, forceFlag)) {
            Alignment.Horizontal start = Alignment.Companion.getStart();
            Modifier.Companion modifierCompanion = Modifier.Companion;
            // Insets the card's content by 12 dp on both axes.
            Modifier padded = LayoutModifiers.paddingSymmetric(modifierCompanion, 12.0F, 12.0F);
            // Column measure policy that stacks children from the top and aligns them to the start
            // edge.
            MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), start, composerImpl, 48);
            int hashCode = Long.hashCode(composerImpl.getCompositeKeyHashCode());
            CompositionLocalMap localMap = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composerImpl, padded);
            Function0<ComposeUiNode> factory = ComposeUiNode.Companion.getConstructor();
            // Node emission must stay balanced: startReusableNode, then create or reuse, then set
            // the properties, then emit the children, then endNode. Dropping any step
            // desynchronises the composer's slot table.
            composerImpl.startReusableNode();
            // On first composition the composer is inserting, so a new layout node is built from
            // the factory. On later passes the existing node is reused and only changed properties
            // are reapplied.
            if (composerImpl.getInserting()) {
                composerImpl.createNode(factory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy);
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            Integer compositeKey = hashCode;
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetCompositeKeyHash(), compositeKey);
            // Runs the deactivated-node check before the modifier is applied, keeping the usual
            // property order for a reused node.
            NodeUpdater.reconcile(composerImpl, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetModifier(), materialized);
            // Only the first product id is shown. The list must hold at least one entry, or get(0)
            // throws IndexOutOfBoundsException.
            List products = purchase.getProducts();
            TextHelper.text("Product: " + products.get(0), null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    composerImpl, 0, 0, 131070);
            String orderId = purchase.getOrderId();
            // TextUtils.isEmpty treats null and "" alike, and both make the ternary yield null.
            // Concatenation then prints it, so an empty id shows as "Order ID: null".
            TextHelper.text("Order ID: " + (TextUtils.isEmpty(orderId) ? null : orderId), null, 0L, 0L, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
            // Purchase time is in epoch milliseconds. It is formatted to minute precision in the
            // device's default time zone, with English month and digit rules.
            Date date = new Date(purchase.getPurchaseTime());
            TextHelper.text("Purchase Date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(date),
                    null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
            // Reads the Android context from the composition so the click handler can resolve and
            // start the email intent.
            Context context = (Context) composerImpl.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            // The button container uses the branding colour resource, and the other colours keep
            // their defaults.
            ButtonColors buttonColors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, composerImpl, 0), 0L,
                    composerImpl, 14);
            Modifier buttonModifier = LayoutModifiers.padding(modifierCompanion, 12.0F).then(SizeModifiers.FILL_MAX_WIDTH);
            // The non-short-circuit | makes every changedInstance call run on each pass, so each
            // input's comparison is recorded even when an earlier one already changed.
            boolean inputsChanged = composerImpl.changedInstance(recovery) | composerImpl.changedInstance(context) | composerImpl.changedInstance(purchase);
            Object onClick = composerImpl.rememberedValue();
            // The handler is rebuilt only when the fragment, context or purchase instance differs,
            // or when the slot is still empty on first composition. Otherwise the remembered
            // instance is passed to Button unchanged.
            if (inputsChanged || onClick == Composer.Companion.getEmpty()) {
                // Stores the freshly bound handler for this fragment, context and purchase, so
                // later passes find it through rememberedValue.
                onClick = new ClickActionLambda(10, recovery, context, purchase);
                composerImpl.updateRememberedValue(onClick);
            }
            ButtonKt.Button((Function0) onClick, buttonModifier, false, null, buttonColors, null, null, null, null,
                    (Function3) ComposableSingletons$FragmentSubscriptionRecoveryKt.shareButtonLambda,
                    composerImpl, 805306416, 492);
            composerImpl.endNode();
        } else {
            // Nothing relevant changed, so the previously emitted column is kept as is.
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Click action for a purchase card. Email is tried first, and the clipboard is used only when
     * shareViaEmail returns false because no email activity resolved.
     */
    private static final Unit PurchaseView$lambda$0$0$0$0(FragmentSubscriptionRecovery recovery, Context context,
            Purchase purchase) {
        if (!recovery.shareViaEmail(context, purchase)) {
            recovery.copyToClipboard(purchase);
        }
        return Unit.INSTANCE;
    }

    /**
     * Restart body for PurchaseView. It re-runs with the same purchase and the force bit set.
     */
    private static final Unit PurchaseView$lambda$1(FragmentSubscriptionRecovery recovery, Purchase purchase,
            int changed, Composer composer, int force) {
        recovery.PurchaseView(purchase, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Fills the lazy column with one header item, then list.size() purchase items. For example,
     * three purchases give four rows, while a null list gives only the header.
     */
    private static final Unit RecoveryScreen$lambda$0$0(List list, FragmentSubscriptionRecovery recovery,
            LazyListScope scope) {
        ListLambda header = new ListLambda(18, list, recovery);
        scope.item(null, null, (Function3) ComposableLambdaKt.composableLambdaInstance(-401572700, true, header));
        if (list != null) {
            int size = list.size();
            ItemLambda itemContent = new ItemLambda(recovery, list, 4);
            // Passes no key, so rows are identified by position, and a content-type function that
            // returns null for every index.
            scope.items(size, null, index -> null, (Function4) ComposableLambdaKt.composableLambdaInstance(-996054080, true, itemContent));
        }
        return Unit.INSTANCE;
    }

    /**
     * Header row body. It chooses between the instructions card and the empty-state card.
     */
    private static final Unit RecoveryScreen$lambda$0$0$0(List list, FragmentSubscriptionRecovery recovery,
            LazyItemScope itemScope, Composer composer, int changed) {
        boolean shouldExecute = (changed & 0x11) != 16;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldExecute, forceFlag)) {
            // A non-null, non-empty list shows instructions. Both null and empty lists fall
            // through to the no-subscriptions card.
            if (list != null && !list.isEmpty()) {
                // Each branch opens its own replace group key, so switching between branches
                // replaces the card instead of reusing the other branch's slots.
                composerImpl.startReplaceGroup(-1768253224);
                recovery.SubscriptionInstructionsView(composerImpl, 0);
                composerImpl.endReplaceGroup();
            } else {
                composerImpl.startReplaceGroup(-1768318975);
                recovery.NoSubscriptionsView(composerImpl, 0);
                composerImpl.endReplaceGroup();
            }
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit RecoveryScreen$lambda$0$0$1(FragmentSubscriptionRecovery recovery, List list,
            LazyItemScope itemScope, int index, Composer composer, int changed) {
        // When the caller has not already reported whether index changed, the composer compares it
        // with the last value and records the result in the flags.
        if ((changed & 0x30) == 0) {
            changed |= ((ComposerImpl) composer).changed(index) ? 32 : 16;
        }
        boolean shouldExecute = (changed & 0x91) != 144;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldExecute, forceFlag)) {
            // The raw list is indexed and cast, so every element must be a Purchase or a
            // ClassCastException is thrown.
            Object item = list.get(index);
            recovery.PurchaseView((Purchase) item, composerImpl, 0);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    private static final Unit RecoveryScreen$lambda$1(FragmentSubscriptionRecovery recovery, int changed,
            Composer composer, int force) {
        recovery.RecoveryScreen(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    private static final Unit SubscriptionInstructionsView$lambda$0(FragmentSubscriptionRecovery recovery,
            int changed, Composer composer, int force) {
        recovery.SubscriptionInstructionsView(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Copies the same JSON text that the email body would carry, through the platform clipboard
     * helper built for this fragment's context.
     */
    private final void copyToClipboard(Purchase purchase) {
        HalFactory.createClipboard(getContext()).copy(getFullData(purchase));
    }

    /**
     * Builds a JSON object with the user's id, the first linked account's display name when any
     * account exists, and the purchase's original JSON. It is serialised with two-space
     * indentation.
     */
    private final String getFullData(Purchase purchase) {
        try {
            JSONObject object = new JSONObject();
            object.put("Briroto ID", G.get().getBriroto().getUserManager().getSelf().getId());
            GArray<GLinkedAccount> accounts = G.get().getBriroto().getLinkedAccountsManager().getAccounts();
            // Only the first linked account is used, and only when the array holds at least one
            // entry.
            if (accounts.length() > 0) {
                GLinkedAccount account = accounts.at(0);
                object.put("Linked e-mail", account != null ? account.getDisplayName() : null);
            }
            // The original purchase JSON is stored as a string value, so it appears escaped and
            // quoted inside the output rather than as a nested object.
            object.put("Subscription data", purchase.getOriginalJson());
            return object.toString(2);
        } catch (Throwable thrown) {
            // org.json declares a checked JSONException. sneakyThrow rethrows the same throwable
            // unchanged, and the throw keyword only tells the compiler this path never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Entry points used by the generated lambda classes.
    public static Unit callRecoveryScreenRestart(FragmentSubscriptionRecovery recovery, int changed,
            Composer composer, int force) {
        return RecoveryScreen$lambda$1(recovery, changed, composer, force);
    }

    /**
     * Static shortcut to the companion factory, which returns a new fragment with no arguments
     * bundle.
     */
    public static final FragmentSubscriptionRecovery newInstance() {
        return Companion.newInstance();
    }

    public static Unit callRecoveryScreenContent(List list, FragmentSubscriptionRecovery recovery,
            LazyListScope scope) {
        return RecoveryScreen$lambda$0$0(list, recovery, scope);
    }

    /**
     * Outermost content. It applies MaterialTheme with default colour, typography and shape
     * arguments around a remembered lambda, so the same lambda instance survives recomposition.
     */
    private static final Unit onCreateView$lambda$0$0(FragmentSubscriptionRecovery recovery, Composer composer,
            int changed) {
        // With no inputs besides the composer, only the mask test and the force bit decide whether
        // the theme is emitted again or skipped.
        boolean shouldExecute = (changed & 3) != 2;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldExecute, forceFlag)) {
            MaterialThemeKt.MaterialTheme(null, null, null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-476008220, true, new SubscriptionRecoverySlot(recovery, 1), composerImpl, 54), composerImpl,
                    3072, 7);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Emits a scaffold with default slots and colours. Its content lambda receives the scaffold's
     * inner padding.
     */
    private static final Unit onCreateView$lambda$0$0$0(FragmentSubscriptionRecovery recovery, Composer composer,
            int changed) {
        boolean shouldExecute = (changed & 3) != 2;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldExecute, forceFlag)) {
            Scaffolds.scaffold(null, null, null, null, null, 0, 0L, 0L, null,
                    (Function3) ComposableLambdaKt.rememberComposableLambda(1075253683, true, new ThreeArgDispatcher(3, recovery), composerImpl, 54), composerImpl,
                    805306368);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Screen body. It takes the scaffold padding as its only input and lays out a centred column
     * that hosts RecoveryScreen.
     */
    private static final Unit onCreateView$lambda$0$0$0$0(FragmentSubscriptionRecovery recovery,
            PaddingValues padding, Composer composer, int changed) {
        // When the caller has not marked padding as changed, the composer compares it with the
        // previous value and records the result in the flags.
        if ((changed & 6) == 0) {
            changed |= ((ComposerImpl) composer).changed(padding) ? 4 : 2;
        }
        boolean shouldExecute = (changed & 0x13) != 18;
        int forceFlag = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(shouldExecute, forceFlag)) {
            // The background colour comes from a theme attribute. Because background is applied
            // before padding, the colour fills the whole area while the content is inset by the
            // scaffold padding.
            long colorAttribute = ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, composerImpl, 0);
            Shape rectangle = RectangleShapeKt.getRectangleShape();
            Modifier modifier = PaddingKt.padding(Backgrounds.background(Modifier.Companion, colorAttribute, rectangle), padding);
            Alignment.Horizontal center = Alignment.Companion.getCenterHorizontally();
            // Column measure policy that stacks children from the top and centres them
            // horizontally.
            MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), center, composerImpl, 48);
            int hashCode = Long.hashCode(composerImpl.getCompositeKeyHashCode());
            CompositionLocalMap localMap = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composerImpl, modifier);
            Function0<ComposeUiNode> factory = ComposeUiNode.Companion.getConstructor();
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(factory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetMeasurePolicy(), measurePolicy);
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetResolvedCompositionLocals(), localMap);
            Integer compositeKey = hashCode;
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetCompositeKeyHash(), compositeKey);
            NodeUpdater.reconcile(composerImpl, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            NodeUpdater.set(composerImpl, ComposeUiNode.Companion.getSetModifier(), materialized);
            // RecoveryScreen is emitted as the column's only child, between node setup and
            // endNode.
            recovery.RecoveryScreen(composerImpl, 0);
            composerImpl.endNode();
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    public static Unit callOnCreateViewContent(FragmentSubscriptionRecovery recovery, Composer composer,
            int changed) {
        return onCreateView$lambda$0$0(recovery, composer, changed);
    }

    public static Unit callRecoveryScreenHeader(List list, FragmentSubscriptionRecovery recovery,
            LazyItemScope itemScope, Composer composer, int changed) {
        return RecoveryScreen$lambda$0$0$0(list, recovery, itemScope, composer, changed);
    }

    public static Unit callPurchaseViewRestart(FragmentSubscriptionRecovery recovery, Purchase purchase,
            int changed, Composer composer, int force) {
        return PurchaseView$lambda$1(recovery, purchase, changed, composer, force);
    }

    public static Unit callOnCreateViewBody(FragmentSubscriptionRecovery recovery, PaddingValues padding,
            Composer composer, int changed) {
        return onCreateView$lambda$0$0$0$0(recovery, padding, composer, changed);
    }

    /**
     * Returns true after starting an email composer pre-filled with a fixed support recipient, a
     * subject and getFullData's JSON. It returns false without starting anything when no activity
     * handles the intent.
     */
    private final boolean shareViaEmail(Context context, Purchase purchase) {
        // SENDTO with bare mailto: data limits matching activities to email handlers.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@company.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "Subscription recovery");
        intent.putExtra("android.intent.extra.TEXT", getFullData(purchase));
        // When no activity resolves, nothing is started and the caller falls back to the
        // clipboard.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    public static Unit callOnCreateViewScaffold(FragmentSubscriptionRecovery recovery, Composer composer,
            int changed) {
        return onCreateView$lambda$0$0$0(recovery, composer, changed);
    }

    public static Unit callNoSubscriptionsViewRestart(FragmentSubscriptionRecovery recovery, int changed,
            Composer composer, int force) {
        return NoSubscriptionsView$lambda$0(recovery, changed, composer, force);
    }

    public static Unit callRecoveryScreenItem(FragmentSubscriptionRecovery recovery, List list,
            LazyItemScope itemScope, int index, Composer composer, int changed) {
        return RecoveryScreen$lambda$0$0$1(recovery, list, itemScope, index, composer, changed);
    }

    public static Unit callPurchaseShare(FragmentSubscriptionRecovery recovery, Context context,
            Purchase purchase) {
        return PurchaseView$lambda$0$0$0$0(recovery, context, purchase);
    }

    public static Unit callPurchaseViewContent(Purchase purchase, FragmentSubscriptionRecovery recovery,
            ColumnScope column, Composer composer, int changed) {
        return PurchaseView$lambda$0(purchase, recovery, column, composer, changed);
    }

    public static Unit callSubscriptionInstructionsViewRestart(FragmentSubscriptionRecovery recovery,
            int changed, Composer composer, int force) {
        return SubscriptionInstructionsView$lambda$0(recovery, changed, composer, force);
    }

    /**
     * Empty-state card. It has no inputs, so its body runs only when the force bit is set or the
     * composer cannot skip. The card fills the width, is at least 100 dp tall and uses the card
     * background theme colour.
     */
    public final void NoSubscriptionsView(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-139486762);
        int forceFlag = changed & 1;
        if (composerImpl.shouldExecute(forceFlag != 0, forceFlag)) {
            CardKt.Card(SizeModifiers.defaultMinSize(SizeModifiers.FILL_MAX_WIDTH, 100.0F, 1), null,
                    CardColorFactory.cardColors(ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composerImpl, 0), composerImpl),
                    null, null, (Function3) ComposableSingletons$FragmentSubscriptionRecoveryKt.noSubscriptionMessageLambda,
                    composerImpl, 196614, 26);
        } else {
            composerImpl.skipToGroupEnd();
        }
        // endRestartGroup returns null when nothing read here can trigger a restart. Otherwise the
        // returned scope gets a lambda that re-invokes this view.
        ScopeUpdateScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new SubscriptionRecoveryIndexed(this, changed, 1));
        }
    }

    /**
     * Card for one purchase. It recomposes when the purchase or fragment instance changes, and the
     * card body is a remembered lambda holding both.
     */
    public final void PurchaseView(Purchase purchase, Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(801754045);
        int dirty;
        // If the caller has not supplied the purchase's changed state, it is computed by instance
        // comparison. The fragment instance gets the same treatment in the next check.
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changedInstance(purchase) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composerImpl.changedInstance(this) ? 32 : 16;
        }
        // Skips the card when neither input changed and the force bit is clear.
        if (composerImpl.shouldExecute((dirty & 0x13) != 18, dirty & 1)) {
            CardKt.Card(SizeModifiers.defaultMinSize(SizeModifiers.FILL_MAX_WIDTH, 100.0F, 1), null,
                    CardColorFactory.cardColors(ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composerImpl, 0), composerImpl),
                    null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(-1719834229, true, new ListLambda(17, purchase, this), composerImpl, 54), composerImpl,
                    196614, 26);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            // Registers a restart lambda holding the original flags, the fragment and the
            // purchase, so only this card can be re-run.
            scope.updateScope(new UpdateScopeLambda(changed, 22, this, purchase));
        }
    }

    /**
     * Lazy list of the header and purchase cards, padded 24 dp on each axis with 12 dp between
     * rows.
     */
    public final void RecoveryScreen(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-885337703);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composerImpl.changedInstance(this) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if (composerImpl.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            // Purchases are fetched from BillingManager each time the body runs and are not
            // observed. A new list appears only when something else triggers recomposition.
            List<Purchase> purchases = BillingManager.instance().getPurchases();
            Modifier modifier = LayoutModifiers.paddingSymmetric(SizeModifiers.FILL_MAX_SIZE, 24.0F, 24.0F);
            Arrangement.HorizontalOrVertical spacing = SpacedArrangement.spacedBy(12.0F);
            // The list-building lambda is rebuilt when the purchase list instance or the fragment
            // changes. Otherwise the remembered one is reused.
            boolean inputsChanged = composerImpl.changedInstance(purchases) | composerImpl.changedInstance(this);
            Object content = composerImpl.rememberedValue();
            if (inputsChanged || content == Composer.Companion.getEmpty()) {
                content = new PurchasesLambda(23, purchases, this);
                composerImpl.updateRememberedValue(content);
            }
            LazyDslKt.LazyColumn(modifier, null, null, false, spacing, null, null, false, null, (Function1) content,
                    composerImpl, 24582, 494);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new SubscriptionRecoveryIndexed(this, changed, 0));
        }
    }

    /**
     * Instructions card shown above the purchases. It has the same size, colour and restart
     * handling as the empty-state card but uses the help-text content.
     */
    public final void SubscriptionInstructionsView(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-211549345);
        int forceFlag = changed & 1;
        if (composerImpl.shouldExecute(forceFlag != 0, forceFlag)) {
            CardKt.Card(SizeModifiers.defaultMinSize(SizeModifiers.FILL_MAX_WIDTH, 100.0F, 1), null,
                    CardColorFactory.cardColors(ThemeHelperKt.colorAttribute(R.attr.backgroundCardColor, composerImpl, 0), composerImpl),
                    null, null, (Function3) ComposableSingletons$FragmentSubscriptionRecoveryKt.subscriptionHelpTextLambda,
                    composerImpl, 196614, 26);
        } else {
            composerImpl.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new SubscriptionRecoveryIndexed(this, changed, 2));
        }
    }

    @Override
    public String getTitle() {
        // Fragment.getString goes through requireContext, so it throws IllegalStateException if
        // the fragment is not attached.
        return getString(R.string.subscriptions);
    }

    @Override
    public boolean shouldShowUpButton() {
        // Always asks the host to show the up button on this screen.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Compose host is created from the attached fragment's context. requireContext throws
        // IllegalStateException when the fragment is not attached.
        ComposeView view = new ComposeView(Objects.requireNonNull(requireContext()));
        // The composition is disposed when the view tree's lifecycle owner is destroyed. In a
        // fragment that owner is the view lifecycle, so the composition follows onDestroyView
        // rather than window detachment.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE);
        // Outside any composition the lambda cannot be remembered, so a plain composable lambda
        // instance wraps the theme content.
        view.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(229287480, true, new SubscriptionRecoverySlot(this, 0)));
        return view;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and performs no check. At the call site T is inferred as
        // RuntimeException, so no throws clause is required, and the method never actually returns
        // a value.
        throw (T) thrown;
    }

    public static final class Companion {
        /**
         * The private constructor is reached only through the marker overload below.
         */
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Every call returns a fresh fragment with no arguments bundle, because all screen data is
         * read at composition time.
         */
        public final FragmentSubscriptionRecovery newInstance() {
            return new FragmentSubscriptionRecovery();
        }
    }
}
