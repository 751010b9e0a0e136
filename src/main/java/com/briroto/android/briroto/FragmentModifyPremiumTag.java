/*
 * Shows a Compose screen for changing or cancelling the subscription plan of the tag held by an
 * activity-scoped ModifyPremiumTagViewModel. onCreateView hosts the content in a ComposeView.
 * composeScreenContent collects the view model's purchase flow into a State and passes it, with
 * the fragment, through a theme and a scaffold (composeScaffoldContent) down to composePlansBody.
 * That body reads the current tag and asks BillingManager for its purchase and product. It then
 * either lists monthly and annual prices with action buttons plus a cancel button, or shows a
 * no-subscriptions message. While the purchase State holds a value it also shows a result dialog,
 * and two handlers here consume that result and pop the fragment. The public static invoke methods
 * forward to the private bodies so objects outside the class can run them.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;

import com.briroto.android.api.GGroup;

import java.util.Objects;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.material3.ButtonColors;
import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.SolidColor;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.ViewCompositionStrategy;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;
import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;
import kotlinx.coroutines.flow.StateFlow;

import unnamed.Borders;
import unnamed.ComposeShortcuts;
import unnamed.ContentLambda;
import unnamed.CornerShapes;
import unnamed.DialogComponents;
import unnamed.NodeUpdater;
import unnamed.SolidBrush;
import unnamed.SpacedArrangement;
import unnamed.SizeModifiers;
import unnamed.TextHelper;
import unnamed.Backgrounds;
import unnamed.ScreenContentLambda;
import unnamed.Scaffolds;
import unnamed.LayoutModifiers;
import unnamed.PaddingHelper;
import unnamed.ButtonColorFactory;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

public final class FragmentModifyPremiumTag extends GFragment {
  /**
   * Holds the factory; the class-level newInstance forwards to it.
   */
  public static final Companion Companion = new Companion(null);
  public static final int $stable = 8;
  /**
   * Resolves the view model lazily from the hosting activity's store on the first getValue, so it
   * is shared with that activity and outlives this fragment's view.
   */
  private final Lazy viewModelDelegate;

  /**
   * The three producers each call requireActivity() only when invoked, so constructing the
   * fragment needs no activity, but the first getViewModel() call must come after attach. The
   * extras producer receives null, so it falls back to the activity's default extras.
   */
  public FragmentModifyPremiumTag() {
    KClass viewModelClass = JvmClassMappingKt.getKotlinClass(ModifyPremiumTagViewModel.class);
    FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$1 storeProducer = new FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$1(this);
    FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$2 extrasProducer = new FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$2(null,
            this);
    FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$3 factoryProducer = new FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$3(this);
    viewModelDelegate = new ViewModelLazy(viewModelClass, storeProducer, factoryProducer, extrasProducer);
  }

  /**
   * Like the other public static forwarders in this class, this only passes its arguments to a
   * private body so code outside the class can reach it.
   */
  public static Unit invokeDismissPurchaseResult(FragmentModifyPremiumTag fragmentModifyPremiumTag) {
    return dismissPurchaseResultFromPlansBody(fragmentModifyPremiumTag);
  }

  public static Unit invokeSuccessText(FragmentModifyPremiumTag fragmentModifyPremiumTag, Composer composer, int i) {
    return composeSuccessTextBody(fragmentModifyPremiumTag, composer, i);
  }

  public static Unit invokeOkLabel(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowScope rowScope, Composer composer, int i) {
    return composePurchaseResultDialogBody$lambda$3(fragmentModifyPremiumTag, rowScope, composer, i);
  }

  public static final FragmentModifyPremiumTag newInstance() {
    return Companion.newInstance();
  }

  public static Unit invokePlansBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, State purchaseState, PaddingValues scaffoldScope, Composer composer, int i) {
    return composePlansBody(fragmentModifyPremiumTag, purchaseState, scaffoldScope, composer, i);
  }

  /**
   * The low bits of i are Compose's change flags. With i = 2, (2 & 3) == 2, so shouldCompose is
   * false and, if the composer allows skipping, skipToGroupEnd keeps the previous output. With i =
   * 3 the force bit is set and (3 & 3) != 2, so the body runs.
   */
  private static final Unit composeScreenContent(FragmentModifyPremiumTag fragmentModifyPremiumTag, Composer composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      StateFlow purchase = fragmentModifyPremiumTag.getViewModel().getPurchase();
      // An empty context means collection runs in the composition's own coroutine context.
      EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
      // collectAsState(context): its inlined body (produceState with library-internal coroutine lambdas) as the public call.
      // The state is seeded from the flow's value at first composition and then follows the flow.
      State purchaseState = SnapshotStateKt.collectAsState(purchase, context, composerImpl, 0, 0);
      // The three nulls leave the colour scheme, shapes and typography at the theme defaults. The
      // content lambda is remembered under a fixed key and carries the fragment and the collected
      // purchase State down.
      MaterialThemeKt.MaterialTheme(null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-2134533426, true, new ScreenContentLambda(18, fragmentModifyPremiumTag, purchaseState), composerImpl, 54), composerImpl, 3072, 7);
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  /**
   * Reading the State's value inside a composable records the read, so the calling group in
   * composePlansBody recomposes when the purchase flow emits.
   */
  private static final Purchase composeScreenContent$lambda$0(State purchaseState) {
    return (Purchase) purchaseState.getValue();
  }

  /**
   * Wraps the page in a scaffold, passing only a content lambda built from the fragment and the
   * purchase State; every other argument leaves the scaffold at its defaults.
   */
  private static final Unit composeScaffoldContent(FragmentModifyPremiumTag fragmentModifyPremiumTag, State purchaseState, Composer composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      Scaffolds.scaffold(null, null, null, null, null, 0, 0L, 0L, null, (Function3) ComposableLambdaKt.rememberComposableLambda(401947293, true, new ContentLambda(13, fragmentModifyPremiumTag, purchaseState), composerImpl, 54), composerImpl,
              805306368);
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  /**
   * The PaddingValues argument is only null-checked here. Every remember slot below is compared
   * with the empty sentinel read first, which marks a slot never written, as on first composition.
   * For this one-parameter body the mask uses 0x11: i = 16 allows skipping, while i = 17 forces
   * the body to run.
   */
  private static final Unit composePlansBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, State purchaseState, PaddingValues scaffoldScope, Composer composer, int i) {
    Object empty = Composer.Companion.getEmpty();
    scaffoldScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      // Starts at scroll position 0 and is remembered, so the position survives recomposition.
      ScrollState scrollPosition = ScrollKt.rememberScrollState(0, composerImpl, 0, 1);
      Alignment.Horizontal centerHorizontally = Alignment.Companion.getCenterHorizontally();
      // Places 12 dp between the column's children, which are centred horizontally.
      Arrangement.HorizontalOrVertical spacing = SpacedArrangement.spacedBy(12.0F);
      Modifier.Companion modifier = Modifier.Companion;
      // Modifier order matters here. Background and fill-max-size are outermost, then vertical
      // scrolling, then the 24 dp padding, so the padding lies inside the scrolled area and moves
      // with the content.
      Modifier columnModifier = LayoutModifiers.paddingSymmetric(ScrollKt.verticalScroll(Backgrounds.background(modifier, ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, composerImpl, 0), RectangleShapeKt.getRectangleShape())
              .then(SizeModifiers.FILL_MAX_SIZE), scrollPosition, true, null, false), 24.0F, 24.0F);
      MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(spacing, centerHorizontally, composerImpl, 54);
      // The outer column is emitted by hand. The composite key hash, current composition locals
      // and materialized modifier are captured before the node starts, because the setters below
      // write them into it.
      int compositeKey = Long.hashCode(composerImpl.getCompositeKeyHashCode());
      CompositionLocalMap localMap = composerImpl.getCurrentCompositionLocalMap();
      Modifier materializedModifier = ComposedModifierKt.materializeModifier(composerImpl, columnModifier);
      ComposeUiNode.Companion.getClass();
      Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
      // Every startReusableNode must be closed by an endNode. This one closes after both purchase
      // branches, just before the dialog check, so the image, texts and plan section are all
      // children of this column.
      composerImpl.startReusableNode();
      // A node is created only while inserting, as on first composition; on recomposition the
      // existing node is reused and the setters update it.
      if (composerImpl.getInserting()) {
        composerImpl.createNode(nodeFactory);
      } else {
        composerImpl.useNode();
      }
      Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
      NodeUpdater.set(composerImpl, setMeasurePolicy, columnPolicy);
      Function2 setLocalMap = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
      NodeUpdater.set(composerImpl, setLocalMap, localMap);
      Integer compositeKeyValue = compositeKey;
      Function2 setCompositeKey = ComposeUiNode.Companion.getSetCompositeKeyHash();
      NodeUpdater.set(composerImpl, setCompositeKey, compositeKeyValue);
      Function1 nodeInit = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
      NodeUpdater.reconcile(composerImpl, nodeInit);
      Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
      NodeUpdater.set(composerImpl, setModifier, materializedModifier);
      // Fixed illustration whose content description is read by accessibility services; its size
      // is constrained through sizeIn.
      ImageKt.Image(PainterResources_androidKt.painterResource(R.drawable.tag_examples, composerImpl, 0), "Tag examples", SizeModifiers.sizeIn(modifier, 0.0F, 240.0F, 11), null, null, 0.0F,
              null, composerImpl, 440, 120);

      String string = fragmentModifyPremiumTag.getString(R.string.update_the_plan_for_your_tag);
      // This getClass() call, like the one after each getString here, is only a null check.
      string.getClass();
      long titleColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composerImpl, 0);
      long titleLineHeight = TextUnitKt.getSp(18);
      // Section title in the primary text colour, 16 sp on an 18 sp line height.
      TextHelper.text(string, null, titleColor, TextUnitKt.getSp(16), null, 0L, null, null, titleLineHeight, 0, false, 0, 0, null, composerImpl, 3072, 6,
              130034);

      // The tag may be null; the name then falls back to an empty string so the heading still
      // renders.
      GGroup tag = (GGroup) fragmentModifyPremiumTag.getViewModel().getTag().getValue();

      String tagName = tag != null ? tag.getName() : null;
      if (tagName == null) {
        tagName = "";
      }
      long nameColor = ColorResources_androidKt.colorResource(R.color.map_branding_primary, composerImpl, 0);
      long nameLineHeight = TextUnitKt.getSp(28);
      // Tag name in the brand colour, bold 24 sp on a 28 sp line height.
      TextHelper.text(tagName, null, nameColor, TextUnitKt.getSp(24), FontWeight.Companion.getBold(), 0L, null, null, nameLineHeight, 0, false, 0, 0, null, composerImpl, 199680, 6, 130002);

      BillingManager billingManager = BillingManager.instance();
      // The lookup reads the tag from the view model again. A null Pair selects the
      // no-subscriptions branch.
      Pair tagPurchase = billingManager.getTagPurchase((GGroup) fragmentModifyPremiumTag.getViewModel().getTag().getValue());
      if (tagPurchase != null) {
        // Each branch opens a replace group with its own key. Switching branches therefore
        // discards the other branch's slots, including its remembered click handlers, rather than
        // reusing them.
        composerImpl.startReplaceGroup(241845423);
        Purchase purchase = (Purchase) tagPurchase.first;
        ProductDetails product = (ProductDetails) tagPurchase.second;
        // The offer fetched with false supplies the per-month price text and the first button's
        // action. The one fetched with true, below, supplies the per-year text and the second
        // button's action.
        ProductDetails.SubscriptionOfferDetails monthlyOffer = BillingManager.instance().getOfferForTagProduct(product, false);
        // Only the first pricing phase gives the shown price; get(0) throws if the offer has no
        // phases.
        String formattedPrice = ((ProductDetails.PricingPhase) monthlyOffer.getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
        formattedPrice.getClass();
        long borderColor = ColorResources_androidKt.colorResource(R.color.grey_188, composerImpl, 0);
        RoundedCornerShape borderShape = CornerShapes.rounded(16.0F);
        SolidColor borderBrush = SolidBrush.create(borderColor);
        // Both plan options share one box: a 2 dp border with 16 dp rounded corners and 16 dp
        // inner padding, laid out top to start.
        Modifier plansModifier = LayoutModifiers.padding(Borders.border(Modifier.Companion, 2.0F, borderBrush, borderShape), 16.0F);
        MeasurePolicy plansPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composerImpl, 0);
        int plansCompositeKey = Long.hashCode(composerImpl.getCompositeKeyHashCode());
        CompositionLocalMap plansCompositionLocalMap = composerImpl.getCurrentCompositionLocalMap();
        Modifier plansMaterializedModifier = ComposedModifierKt.materializeModifier(composerImpl, plansModifier);
        // A second hand-built column nested in the outer one. It follows the same create-or-reuse
        // and setter steps and is closed by the first endNode after the annual button.
        composerImpl.startReusableNode();
        if (composerImpl.getInserting()) {
          composerImpl.createNode(nodeFactory);
        } else {
          composerImpl.useNode();
        }
        NodeUpdater.set(composerImpl, setMeasurePolicy, plansPolicy);
        NodeUpdater.set(composerImpl, setLocalMap, plansCompositionLocalMap);
        // Does the same key-hash and node-callback step as the outer column, using the setters
        // captured there.
        ComposeShortcuts.setKeyHash(plansCompositeKey, composerImpl, setCompositeKey, composerImpl, nodeInit);
        NodeUpdater.set(composerImpl, setModifier, plansMaterializedModifier);
        // The formatted monthly price is the single format argument of per_month_1s.
        String monthlyText = fragmentModifyPremiumTag.getString(R.string.per_month_1s, formattedPrice);
        monthlyText.getClass();
        Modifier fillWidth = SizeModifiers.FILL_MAX_WIDTH;
        TextHelper.text(monthlyText, fillWidth, ColorResources_androidKt.colorResource(R.color.blue_text, composerImpl, 0), TextUnitKt.getSp(28), null, 0L, null, null, 0L, 0, false, 0, 0,
                null, composerImpl, 3120, 0, 131056);
        ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
        ButtonColors monthlyColors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, composerImpl, 0), 0L, composerImpl, 14);
        // Remembered click handlers are rebuilt only when their captured values change
        boolean monthlyChanged = composerImpl.changed(fragmentModifyPremiumTag) | composerImpl.changed(product) | composerImpl.changed(monthlyOffer);
        // rememberedValue reads the slot at this position in call order, so the remember steps in
        // this body must keep the same order between compositions.
        Object monthlyAction = composerImpl.rememberedValue();
        if (monthlyChanged || monthlyAction == empty) {
          // Built on first composition, or when the fragment, product or monthly offer changes.
          // The final 0 sets it apart from the annual action, which is built with 1.
          monthlyAction = new ModifyPremiumTagBillingAction(fragmentModifyPremiumTag, product, monthlyOffer, 0);
          composerImpl.updateRememberedValue(monthlyAction);
        }
        // Full-width button in the brand colour; its label is a remembered composable lambda under
        // a fixed key.
        ButtonKt.Button((Function0) monthlyAction, fillWidth, false, null, monthlyColors, null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(1485512134, true, new ModifyPremiumTagTripleInvoker(fragmentModifyPremiumTag, 1), composerImpl, 54), composerImpl, 805306416,
                492);
        Object[] formatArgs = new Object[1];
        ProductDetails.SubscriptionOfferDetails annualOffer = BillingManager.instance().getOfferForTagProduct(product, true);
        (formatArgs[0] = ((ProductDetails.PricingPhase) annualOffer.getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice()).getClass();
        String annualText = fragmentModifyPremiumTag.getString(R.string.per_year_1s, formatArgs);
        annualText.getClass();
        TextHelper.text(annualText, PaddingHelper.paddingWithDefaults(modifier, 0.0F, 8.0F, 0.0F, 0.0F, 13).then(fillWidth), ColorResources_androidKt.colorResource(R.color.blue_text, composerImpl, 0), TextUnitKt.getSp(28),
                null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 3120, 0, 131056);
        ButtonColors annualColors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.map_branding_primary, composerImpl, 0), 0L, composerImpl, 14);
        // Rebuilt when the fragment, the product or the annual offer changes.
        boolean annualChanged = composerImpl.changed(fragmentModifyPremiumTag) | composerImpl.changed(product) | composerImpl.changed(annualOffer);
        Object annualAction = composerImpl.rememberedValue();
        if (annualChanged || annualAction == empty) {
          annualAction = new ModifyPremiumTagBillingAction(fragmentModifyPremiumTag, product, annualOffer, 1);
          composerImpl.updateRememberedValue(annualAction);
        }
        ButtonKt.Button((Function0) annualAction, fillWidth, false, null, annualColors, null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(1247001519, true, new ModifyPremiumTagTripleInvoker(fragmentModifyPremiumTag, 2), composerImpl, 54), composerImpl, 805306416,
                492);
        // Closes the bordered plan column, so the cancel button below sits outside the border, 20
        // dp under it in the outer column.
        composerImpl.endNode();
        Modifier cancelModifier = PaddingHelper.paddingWithDefaults(modifier, 0.0F, 20.0F, 0.0F, 0.0F, 13).then(fillWidth);
        // Magenta colours set the cancel button apart from the two plan buttons.
        ButtonColors cancelColors = ButtonColorFactory.buttonColors(ColorResources_androidKt.colorResource(R.color.magenta_text, composerImpl, 0), 0L, composerImpl, 14);
        boolean productChanged = composerImpl.changed(product);
        Object cancelAction = composerImpl.rememberedValue();
        // Keyed only on the product, the one value this action captures.
        if (productChanged || cancelAction == empty) {
          cancelAction = new ButtonAction(3, product);
          composerImpl.updateRememberedValue(cancelAction);
        }
        ButtonKt.Button((Function0) cancelAction, cancelModifier, false, null, cancelColors, null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(-1275517444, true, new ModifyPremiumTagTripleInvoker(fragmentModifyPremiumTag, 3), composerImpl, 54), composerImpl, 805306416,
                492);
        composerImpl.endReplaceGroup();
      } else {
        // Shown when BillingManager returns no pair: a 20 sp message padded 12 dp.
        composerImpl.startReplaceGroup(248301514);
        String noSubscriptionsText = fragmentModifyPremiumTag.getString(R.string.no_subscriptions_found);
        noSubscriptionsText.getClass();
        long textSize = TextUnitKt.getSp(20);
        TextHelper.text(noSubscriptionsText, LayoutModifiers.padding(modifier, 12.0F), 0L, textSize, null, 0L, null, 3, 0L, 0, false, 0, 0, null, composerImpl, 3120,
                0, 130548);
        composerImpl.endReplaceGroup();
      }
      // Closes the outer column opened before the image; the dialog below is emitted after it.
      composerImpl.endNode();
      // The result dialog is present while the collected purchase State holds a non-null Purchase,
      // and gone once it is null.
      if (composeScreenContent$lambda$0(purchaseState) != null) {
        composerImpl.startReplaceGroup(51853648);
        boolean fragmentChanged = composerImpl.changed(fragmentModifyPremiumTag);
        Object dismissAction = composerImpl.rememberedValue();
        // The dismiss handler is rebuilt only when the fragment changes.
        if (fragmentChanged || dismissAction == empty) {
          dismissAction = new ModifyPremiumTagSupplier(fragmentModifyPremiumTag, 1);
          composerImpl.updateRememberedValue(dismissAction);
        }
        // Takes the remembered dismiss action, a shared info icon and three remembered content
        // lambdas built from the fragment with indices 0 to 2.
        DialogComponents.alertDialog((Function0) dismissAction, (Function2) ComposableLambdaKt.rememberComposableLambda(1662891882, true, new ModifyPremiumTagInvoker(fragmentModifyPremiumTag, 0), composerImpl, 54), null,
                (Function2) ComposableSingletons$FragmentModifyPremiumTagKt.infoIconLambda,
                (Function2) ComposableLambdaKt.rememberComposableLambda(-1684247442, true, new ModifyPremiumTagInvoker(fragmentModifyPremiumTag, 1), composerImpl, 54), (Function2) ComposableLambdaKt.rememberComposableLambda(700193199, true, new ModifyPremiumTagInvoker(fragmentModifyPremiumTag, 2), composerImpl, 54), null, 0L, 0L, 0L,
                0L, null, composerImpl, 1794096);
        composerImpl.endReplaceGroup();
      } else {
        // An empty group keeps the group structure the same shape in both branches, so Compose can
        // match slots across recompositions when the dialog appears or disappears.
        composerImpl.startReplaceGroup(53103909);
        composerImpl.endReplaceGroup();
      }
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  /**
   * Starts the billing flow for the chosen offer, handing BillingManager the hosting activity, the
   * product and the view model.
   */
  private static final Unit composePlansBody$lambda$4$lambda$1$lambda$0(FragmentModifyPremiumTag fragmentModifyPremiumTag, ProductDetails product, ProductDetails.SubscriptionOfferDetails offer) {
    BillingManager.instance().initiateBillingFlowForOfferDetails(fragmentModifyPremiumTag.getActivity(), product, offer, fragmentModifyPremiumTag.getViewModel());
    return Unit.INSTANCE;
  }

  /**
   * Monthly plan button label: monthly_plan text at 20 sp, padded 12 dp.
   */
  private static final Unit composePlansBody$lambda$4$lambda$2(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowScope rowScope, Composer composer, int i) {
    rowScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      String string = fragmentModifyPremiumTag.getString(R.string.monthly_plan);
      string.getClass();
      long textSize = TextUnitKt.getSp(20);
      TextHelper.text(string, LayoutModifiers.padding(Modifier.Companion, 12.0F), 0L, textSize, null, 0L, null, 3, 0L, 0, false, 0, 0, null, composerImpl, 3120, 0, 130548);
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  /**
   * Same billing call as the monthly handler; only the offer it receives differs.
   */
  private static final Unit composePlansBody$lambda$4$lambda$3$lambda$5(FragmentModifyPremiumTag fragmentModifyPremiumTag, ProductDetails product, ProductDetails.SubscriptionOfferDetails offer) {
    BillingManager.instance().initiateBillingFlowForOfferDetails(fragmentModifyPremiumTag.getActivity(), product, offer, fragmentModifyPremiumTag.getViewModel());
    return Unit.INSTANCE;
  }

  /**
   * Annual plan button label, styled like the monthly one.
   */
  private static final Unit composePlansBody$lambda$4$lambda$3$lambda$6(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowScope rowScope, Composer composer, int i) {
    rowScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      String string = fragmentModifyPremiumTag.getString(R.string.annual_plan);
      string.getClass();
      long textSize = TextUnitKt.getSp(20);
      TextHelper.text(string, LayoutModifiers.padding(Modifier.Companion, 12.0F), 0L, textSize, null, 0L, null, 3, 0L, 0, false, 0, 0, null, composerImpl, 3120, 0, 130548);
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  /**
   * Opens the store's subscription page for the product with an ACTION_VIEW intent, placing the
   * product id in the sku query parameter.
   */
  private static final Unit composePlansBody$lambda$4$lambda$3$lambda$8$lambda$7(ProductDetails product) {
    String productId = product.getProductId();
    productId.getClass();
    // For example, a product id "p1" gives
    // ".../store/account/subscriptions?sku=p1&package=com.briroto.android.briroto".
    String url = "https://play.google.com/store/account/subscriptions?sku=" + productId
            + "&package=com.briroto.android.briroto";
    G.get().getWindowManager().getCurrentActivity()
            .startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    return Unit.INSTANCE;
  }

  /**
   * Cancel button label, styled like the plan labels.
   */
  private static final Unit composePlansBody$lambda$4$lambda$3$lambda$9(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowScope rowScope, Composer composer, int i) {
    rowScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      String string = fragmentModifyPremiumTag.getString(R.string.cancel_plan);
      string.getClass();
      long textSize = TextUnitKt.getSp(20);
      TextHelper.text(string, LayoutModifiers.padding(Modifier.Companion, 12.0F), 0L, textSize, null, 0L, null, 3, 0L, 0, false, 0, 0, null, composerImpl, 3120, 0, 130548);
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  /**
   * Consumes the view model's purchase result, then calls popFragment;
   * composePurchaseResultDialogBody$lambda$1$lambda$0 runs the same two steps.
   */
  private static final Unit dismissPurchaseResultFromPlansBody(FragmentModifyPremiumTag fragmentModifyPremiumTag) {
    fragmentModifyPremiumTag.getViewModel().consumePurchaseResult();
    fragmentModifyPremiumTag.popFragment();
    return Unit.INSTANCE;
  }

  /**
   * Confirm slot of the result dialog: a text button whose remembered action is rebuilt only when
   * the fragment changes, with a remembered composable as its label.
   */
  private static final Unit composePurchaseResultDialogBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, Composer composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      boolean fragmentChanged = composerImpl.changed(fragmentModifyPremiumTag);
      Object confirmAction = composerImpl.rememberedValue();
      if (fragmentChanged || confirmAction == Composer.Companion.getEmpty()) {
        confirmAction = new ModifyPremiumTagSupplier(fragmentModifyPremiumTag, 0);
        composerImpl.updateRememberedValue(confirmAction);
      }
      ButtonKt.TextButton((Function0) confirmAction, null, false, null, null, null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(2109317927, true, new ModifyPremiumTagTripleInvoker(fragmentModifyPremiumTag, 0), composerImpl, 54), composerImpl, 805306368, 510);
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  private static final Unit composePurchaseResultDialogBody$lambda$1$lambda$0(FragmentModifyPremiumTag fragmentModifyPremiumTag) {
    fragmentModifyPremiumTag.getViewModel().consumePurchaseResult();
    fragmentModifyPremiumTag.popFragment();
    return Unit.INSTANCE;
  }

  /**
   * OK label, with all styling left at the text helper's defaults.
   */
  private static final Unit composePurchaseResultDialogBody$lambda$3(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowScope rowScope, Composer composer, int i) {
    rowScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      String string = fragmentModifyPremiumTag.getString(R.string.ok);
      string.getClass();
      TextHelper.text(string, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  /**
   * Success text in the text helper's default style.
   */
  private static final Unit composeSuccessTextBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, Composer composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      String string = fragmentModifyPremiumTag.getString(R.string.success);
      string.getClass();
      TextHelper.text(string, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  /**
   * Subscription-updated text in the same default style.
   */
  private static final Unit composeSubscriptionUpdatedTextBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, Composer composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    Composer composerImpl = composer;
    if (composerImpl.shouldExecute(shouldCompose, forceFlag)) {
      String string = fragmentModifyPremiumTag.getString(R.string.subscription_has_been_updated);
      string.getClass();
      TextHelper.text(string, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
    } else {
      composerImpl.skipToGroupEnd();
    }
    return Unit.INSTANCE;
  }

  public static Unit invokePurchaseResultButton(FragmentModifyPremiumTag fragmentModifyPremiumTag, Composer composer, int i) {
    return composePurchaseResultDialogBody(fragmentModifyPremiumTag, composer, i);
  }

  public static Unit invokeScreenContent(FragmentModifyPremiumTag fragmentModifyPremiumTag, Composer composer, int i) {
    return composeScreenContent(fragmentModifyPremiumTag, composer, i);
  }

  public static Unit invokeAnnualBillingFlow(FragmentModifyPremiumTag fragmentModifyPremiumTag, ProductDetails product, ProductDetails.SubscriptionOfferDetails offer) {
    return composePlansBody$lambda$4$lambda$3$lambda$5(fragmentModifyPremiumTag, product, offer);
  }

  public static Unit invokeMonthlyPlanLabel(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowScope rowScope, Composer composer, int i) {
    return composePlansBody$lambda$4$lambda$2(fragmentModifyPremiumTag, rowScope, composer, i);
  }

  public static Unit invokeSubscriptionUpdatedText(FragmentModifyPremiumTag fragmentModifyPremiumTag, Composer composer, int i) {
    return composeSubscriptionUpdatedTextBody(fragmentModifyPremiumTag, composer, i);
  }

  public static Unit invokeMonthlyBillingFlow(FragmentModifyPremiumTag fragmentModifyPremiumTag, ProductDetails product, ProductDetails.SubscriptionOfferDetails offer) {
    return composePlansBody$lambda$4$lambda$1$lambda$0(fragmentModifyPremiumTag, product, offer);
  }

  public static Unit invokeCancelPlanLabel(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowScope rowScope, Composer composer, int i) {
    return composePlansBody$lambda$4$lambda$3$lambda$9(fragmentModifyPremiumTag, rowScope, composer, i);
  }

  public static Unit invokeOpenSubscriptions(ProductDetails product) {
    return composePlansBody$lambda$4$lambda$3$lambda$8$lambda$7(product);
  }

  public static Unit invokeAnnualPlanLabel(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowScope rowScope, Composer composer, int i) {
    return composePlansBody$lambda$4$lambda$3$lambda$6(fragmentModifyPremiumTag, rowScope, composer, i);
  }

  public static Unit invokeDialogDismiss(FragmentModifyPremiumTag fragmentModifyPremiumTag) {
    return composePurchaseResultDialogBody$lambda$1$lambda$0(fragmentModifyPremiumTag);
  }

  public static Unit invokeScaffoldContent(FragmentModifyPremiumTag fragmentModifyPremiumTag, State purchaseState, Composer composer, int i) {
    return composeScaffoldContent(fragmentModifyPremiumTag, purchaseState, composer, i);
  }

  @Override
  public String getTitle() {
    // The title comes from a string resource and is null-checked before it is returned.
    String string = getString(R.string.modify_premium_tag);
    string.getClass();
    return string;
  }

  /**
   * The first call creates or fetches the view model from the activity's store, and later calls
   * return the cached instance. The fragment must be attached, because the producers call
   * requireActivity().
   */
  public final ModifyPremiumTagViewModel getViewModel() {
    return (ModifyPremiumTagViewModel) this.viewModelDelegate.getValue();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    inflater.getClass();
    // Only the inflater is null-checked; the view is a new ComposeView on the required context,
    // and the container is not used.
    ComposeView composeView = new ComposeView(Objects.requireNonNull(requireContext()));
    // Disposes the composition when the fragment's view lifecycle is destroyed, not when the view
    // leaves the window, so the content survives detach and reattach while the view lives.
    composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE);
    // Uses composableLambdaInstance rather than the remembered form because this runs outside any
    // composition; the content is built from this fragment with index 3.
    composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(1928602658,
            true,
            new ModifyPremiumTagInvoker(this, 3)));
    return composeView;
  }

  @Override
  public boolean shouldShowUpButton() {
    return true;
  }

  /**
   * Factory for new instances; the DefaultConstructorMarker overload only delegates to the private
   * constructor.
   */
  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Takes no arguments; the tag shown comes from the activity-scoped view model, not from
     * fragment arguments.
     */
    public final FragmentModifyPremiumTag newInstance() {
      return new FragmentModifyPremiumTag();
    }

    private Companion() {}
  }
}
