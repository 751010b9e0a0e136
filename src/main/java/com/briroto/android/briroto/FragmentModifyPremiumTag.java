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

import unnamed.Action0;
import unnamed.Action2;
import unnamed.ActivityViewModelLazy;
import unnamed.Alignments;
import unnamed.Arrangements;
import unnamed.AtomicHelper;
import unnamed.BackgroundModifiers;
import unnamed.BorderElement;
import unnamed.ButtonDefaultsHolder;
import unnamed.ButtonPalette;
import unnamed.ButtonStyles;
import unnamed.ColorResources;
import unnamed.ColumnLayout;
import unnamed.ColumnPolicy;
import unnamed.ComposableLambdaHolder;
import unnamed.ComposeBlock;
import unnamed.ComposeContext;
import unnamed.ComposeContextImpl;
import unnamed.ComposeLambda;
import unnamed.ComposeRefresher;
import unnamed.ComposerCompanion;
import unnamed.CompositionStrategies;
import unnamed.ConstructorMarker;
import unnamed.DialogComponents;
import unnamed.EmptyContext;
import unnamed.EmptyMarker;
import unnamed.FillModifier;
import unnamed.FlowCollectTask;
import unnamed.FontWeights;
import unnamed.HorizontalAlignment;
import unnamed.KotlinClassRef;
import unnamed.LazyValue;
import unnamed.LocalMap;
import unnamed.MaterialKt;
import unnamed.ModifierCompanion;
import unnamed.ModifierSupport;
import unnamed.MutableBoolState;
import unnamed.NodeFactory;
import unnamed.NodeInit;
import unnamed.NodeSetter;
import unnamed.NodeUpdateHelper;
import unnamed.NodeUpdater;
import unnamed.OfferInfo;
import unnamed.PaddingModifiers;
import unnamed.PricingPhase;
import unnamed.ProductInfo;
import unnamed.PurchaseFlow;
import unnamed.PurchaseRecord;
import unnamed.PurchaseState;
import unnamed.Reflection2;
import unnamed.RoundedShape;
import unnamed.RoundedShapes;
import unnamed.RowContentScope;
import unnamed.SafeDispatchKt;
import unnamed.ScaffoldLayout;
import unnamed.ScaffoldScope;
import unnamed.ScrollPosition;
import unnamed.SolidBrush;
import unnamed.SpacedArrangement;
import unnamed.StateProducerTask;
import unnamed.TextComponents;
import unnamed.TextDefaults;
import unnamed.TextLayoutLambda;
import unnamed.TextUnits;
import unnamed.TicketDestination;
import unnamed.UiModifier;
import unnamed.UiNode;
import unnamed.UiNodeCompanion;
import unnamed.UnitValue;
import unnamed.VerticalAlignFunction;

/**
 * Screen for changing the plan of a premium tag. The tag and the purchase result come from a view
 * model scoped to the hosting activity, so this fragment needs no arguments of its own.
 */
public final class FragmentModifyPremiumTag extends GFragment {
  public static final Companion Companion = new Companion(null);
  public static final int $stable = 8;
  private final LazyValue viewModelDelegate;

  /**
   * The view model is looked up lazily on the first getViewModel call. The store, the creation
   * extras and the factory all come from requireActivity(), so the first access must happen while
   * the fragment is attached.
   */
  public FragmentModifyPremiumTag() {
    KotlinClassRef viewModelClass = Reflection2.classOf(ModifyPremiumTagViewModel.class);
    FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$1 storeProducer = new FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$1(this);
    // The extras producer is null, so the activity's default creation extras are always used.
    FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$2 extrasProducer = new FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$2(null,
            this);
    FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$3 factoryProducer = new FragmentModifyPremiumTag$special$$inlined$activityViewModels$default$3(this);
    viewModelDelegate = new ActivityViewModelLazy(viewModelClass, storeProducer, factoryProducer, extrasProducer);
  }

  public static UnitValue invokeDismissPurchaseResult(FragmentModifyPremiumTag fragmentModifyPremiumTag) {
    return dismissPurchaseResultFromPlansBody(fragmentModifyPremiumTag);
  }

  public static UnitValue invokeSuccessText(FragmentModifyPremiumTag fragmentModifyPremiumTag, ComposeContext composer, int i) {
    return composeSuccessTextBody(fragmentModifyPremiumTag, composer, i);
  }

  public static UnitValue invokeOkLabel(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowContentScope rowScope, ComposeContext composer, int i) {
    return composePurchaseResultDialogBody$lambda$3(fragmentModifyPremiumTag, rowScope, composer, i);
  }

  public static final FragmentModifyPremiumTag newInstance() {
    return Companion.newInstance();
  }

  public static UnitValue invokePlansBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, PurchaseState purchaseState, ScaffoldScope scaffoldScope, ComposeContext composer, int i) {
    return composePlansBody(fragmentModifyPremiumTag, purchaseState, scaffoldScope, composer, i);
  }

  /**
   * Root content. It collects the purchase flow into a state and passes that state into the themed
   * screen. When shouldRun rejects the flags, skipGroup keeps the previous output.
   */
  private static final UnitValue composeScreenContent(FragmentModifyPremiumTag fragmentModifyPremiumTag, ComposeContext composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      PurchaseFlow purchase = fragmentModifyPremiumTag.getViewModel().getPurchase();
      Object currentValue = purchase.getValue();
      EmptyContext context = EmptyContext.INSTANCE;
      // The collect task is remembered. It is rebuilt only when the context or the flow instance
      // changes, so recomposition does not restart collection.
      boolean collectChanged = composerImpl.hasChanged(context) | composerImpl.hasChanged(purchase);
      Object collectTask = composerImpl.nextSlot();
      EmptyMarker empty = ComposerCompanion.EMPTY;
      if (collectChanged || collectTask == empty) {
        collectTask = new FlowCollectTask(context, purchase, null, 1);
        composerImpl.updateSlot(collectTask);
      }
      Action2 collectBlock = (Action2) collectTask;
      // The state is seeded once, from the flow's value at first composition. Later values reach
      // it only through the producer task.
      Object stateSlot = composerImpl.nextSlot();
      if (stateSlot == empty) {
        stateSlot = androidx.compose.runtime.d.h(currentValue);
        composerImpl.updateSlot(stateSlot);
      }
      MutableBoolState mutableBoolState = (MutableBoolState) stateSlot;
      boolean blockChanged = composerImpl.hasChanged(collectBlock);
      Object producerTask = composerImpl.nextSlot();
      // The producer is rebuilt whenever the collect block is rebuilt, so it always pushes into
      // the same remembered state.
      if (blockChanged || producerTask == empty) {
        producerTask = new StateProducerTask(collectBlock, mutableBoolState, null, 1);
        composerImpl.updateSlot(producerTask);
      }
      ComposeRefresher.launchEffect(purchase, context, (Action2) producerTask, composerImpl);
      SafeDispatchKt.applyTheme(null, null, null, AtomicHelper.rememberLambda(-2134533426, new ComposeLambda(18, fragmentModifyPremiumTag, mutableBoolState), composerImpl), composerImpl, 3072, 7);
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  /**
   * Current purchase record. A null value means there is no result to show, so no dialog is drawn.
   */
  private static final PurchaseRecord composeScreenContent$lambda$0(PurchaseState purchaseState) {
    return (PurchaseRecord) purchaseState.getValue();
  }

  private static final UnitValue composeScaffoldContent(FragmentModifyPremiumTag fragmentModifyPremiumTag, PurchaseState purchaseState, ComposeContext composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      ScaffoldLayout.scaffold(null, null, null, null, null, 0, 0L, 0L, null, AtomicHelper.rememberLambda(401947293, new ComposeBlock(13, fragmentModifyPremiumTag, purchaseState), composerImpl), composerImpl,
              805306368);
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  /**
   * Body of the scaffold: a scrolling column with the example image, the title and the tag name,
   * then the plan options or a "no subscriptions" message. A result dialog is added while a
   * purchase record is present.
   */
  private static final UnitValue composePlansBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, PurchaseState purchaseState, ScaffoldScope scaffoldScope, ComposeContext composer, int i) {
    EmptyMarker empty = ComposerCompanion.EMPTY;
    scaffoldScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      ScrollPosition scrollPosition = ModifierSupport.rememberScroll(composerImpl);
      HorizontalAlignment centerHorizontally = Alignments.CENTER_HORIZONTAL;
      SpacedArrangement spacing = new SpacedArrangement(12.0F, new VerticalAlignFunction(3));
      ModifierCompanion modifier = ModifierCompanion.INSTANCE;
      // Padding is applied after verticalScroll, so it sits inside the scroll area and scrolls
      // with the content. The background is applied before the scroll, so it covers the full size.
      UiModifier columnModifier = PaddingModifiers.paddingSymmetric(ModifierSupport.verticalScroll(BackgroundModifiers.background(modifier, ThemeHelperKt.colorAttribute(R.attr.backgroundPrimaryColor, composerImpl, 0), TicketDestination.RECTANGLE)
              .then(TextDefaults.FILL_MAX_SIZE), scrollPosition), 24.0F, 24.0F);
      ColumnPolicy columnPolicy = ColumnLayout.measurePolicy(spacing, centerHorizontally, composerImpl, 54);
      int compositeKey = Long.hashCode(composerImpl.compoundKey);
      LocalMap localMap = composerImpl.localMap();
      UiModifier materializedModifier = ModifierSupport.materialize(composerImpl, columnModifier);
      UiNode.COMPANION.getClass();
      NodeFactory nodeFactory = UiNodeCompanion.CONSTRUCTOR;
      // A new node is created only while inserting. On recomposition the existing node is reused
      // and the setters below only update it.
      composerImpl.startNode();
      if (composerImpl.inserting) {
        composerImpl.createNode(nodeFactory);
      } else {
        composerImpl.useNode();
      }
      // The plans column below repeats this same order of setters, combining key and init in
      // setKeyAndInit.
      NodeSetter setMeasurePolicy = UiNodeCompanion.SET_MEASURE_POLICY;
      NodeUpdater.set(composerImpl, setMeasurePolicy, columnPolicy);
      NodeSetter setLocalMap = UiNodeCompanion.SET_LOCAL_MAP;
      NodeUpdater.set(composerImpl, setLocalMap, localMap);
      Integer compositeKeyValue = compositeKey;
      NodeSetter setCompositeKey = UiNodeCompanion.SET_COMPOSITE_KEY;
      NodeUpdater.set(composerImpl, setCompositeKey, compositeKeyValue);
      NodeInit nodeInit = UiNodeCompanion.NODE_INIT;
      NodeUpdater.init(composerImpl, nodeInit);
      NodeSetter setModifier = UiNodeCompanion.SET_MODIFIER;
      NodeUpdater.set(composerImpl, setModifier, materializedModifier);
      TicketDestination.image(MaterialKt.painter(composerImpl, R.drawable.tag_examples), "Tag examples", TextDefaults.sizeIn(modifier, 0.0F, 240.0F, 11), null, null, 0.0F,
              null, composerImpl, 440, 120);

      String string = fragmentModifyPremiumTag.getString(R.string.update_the_plan_for_your_tag);
      string.getClass();
      long titleColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composerImpl, 0);
      long titleLineHeight = TextUnits.sp(18);
      TextComponents.text(string, null, titleColor, TextUnits.sp(16), null, 0L, null, null, titleLineHeight, 0, false, 0, 0, null, composerImpl, 3072, 6,
              130034);

      // The tag may be null. The name then falls back to "" so the heading still takes its place
      // in the layout.
      GGroup gGroup = (GGroup) fragmentModifyPremiumTag.getViewModel().getTag().getValue();

      String string2 = gGroup != null ? gGroup.getName() : null;
      if (string2 == null) {
        string2 = "";
      }
      long nameColor = ColorResources.color(R.color.map_branding_primary, composerImpl);
      long nameLineHeight = TextUnits.sp(28);
      TextComponents.text(string2, null, nameColor, TextUnits.sp(24), FontWeights.HEADING, 0L, null, null, nameLineHeight, 0, false, 0, 0, null, composerImpl, 199680, 6, 130002);

      BillingManager billingManager = BillingManager.instance();
      // A null pair means no purchase was found for this tag, and the else branch shows the "no
      // subscriptions" text instead of the plans.
      Pair tagPurchase = billingManager.getTagPurchase((GGroup) fragmentModifyPremiumTag.getViewModel().getTag().getValue());
      if (tagPurchase != null) {
        // Each branch uses its own group key, so switching between plans and the empty message
        // replaces slots instead of reusing them.
        composerImpl.startGroup(241845423);
        PurchaseRecord purchase = (PurchaseRecord) tagPurchase.first;
        ProductInfo product = (ProductInfo) tagPurchase.second;
        // false selects the offer shown here as the monthly price; true, below, selects the one
        // shown as the yearly price.
        OfferInfo offerForTagProduct = BillingManager.instance().getOfferForTagProduct(product, false);
        // Expects at least one pricing phase. Only the first phase's formatted price is displayed.
        String formattedPrice = ((PricingPhase) offerForTagProduct.pricingPhases.phases.get(0)).formattedPrice;
        formattedPrice.getClass();
        long borderColor = ColorResources.color(R.color.grey_188, composerImpl);
        RoundedShape borderShape = RoundedShapes.rounded(16.0F);
        SolidBrush borderBrush = new SolidBrush(borderColor);
        // The 2-unit border is drawn outside the 16-unit inner padding, so the prices and buttons
        // sit inset from the rounded edge.
        UiModifier plansModifier = PaddingModifiers.paddingAll(new BorderElement(2.0F, borderBrush, borderShape), 16.0F);
        ColumnPolicy plansPolicy = ColumnLayout.measurePolicy(Arrangements.TOP, Alignments.START, composerImpl, 0);
        int plansCompositeKey = Long.hashCode(composerImpl.compoundKey);
        LocalMap plansLocalMap = composerImpl.localMap();
        UiModifier plansMaterializedModifier = ModifierSupport.materialize(composerImpl, plansModifier);
        composerImpl.startNode();
        if (composerImpl.inserting) {
          composerImpl.createNode(nodeFactory);
        } else {
          composerImpl.useNode();
        }
        NodeUpdater.set(composerImpl, setMeasurePolicy, plansPolicy);
        NodeUpdater.set(composerImpl, setLocalMap, plansLocalMap);
        NodeUpdateHelper.setKeyAndInit(plansCompositeKey, composerImpl, setCompositeKey, composerImpl, nodeInit);
        NodeUpdater.set(composerImpl, setModifier, plansMaterializedModifier);
        String monthlyText = fragmentModifyPremiumTag.getString(R.string.per_month_1s, formattedPrice);
        monthlyText.getClass();
        FillModifier fillWidth = TextDefaults.FILL_MAX_WIDTH;
        TextComponents.text(monthlyText, fillWidth, ColorResources.color(R.color.blue_text, composerImpl), TextUnits.sp(28), null, 0L, null, null, 0L, 0, false, 0, 0,
                null, composerImpl, 3120, 0, 131056);
        ButtonDefaultsHolder buttonDefaults = ButtonStyles.DEFAULTS;
        ButtonPalette monthlyColors = ButtonStyles.colors(ColorResources.color(R.color.map_branding_primary, composerImpl), 0L, composerImpl, 14);
        // Remembered click handlers are rebuilt only when their captured values change
        boolean monthlyChanged = composerImpl.hasChanged(fragmentModifyPremiumTag) | composerImpl.hasChanged(product) | composerImpl.hasChanged(offerForTagProduct);
        Object monthlyAction = composerImpl.nextSlot();
        if (monthlyChanged || monthlyAction == empty) {
          monthlyAction = new ModifyPremiumTagBillingAction(fragmentModifyPremiumTag, product, offerForTagProduct, 0);
          composerImpl.updateSlot(monthlyAction);
        }
        MaterialKt.button((Action0) monthlyAction, fillWidth, false, null, monthlyColors, null, null, AtomicHelper.rememberLambda(1485512134, new ModifyPremiumTagTripleInvoker(fragmentModifyPremiumTag, 1), composerImpl), composerImpl, 805306416,
                492);
        Object[] objArr = new Object[1];
        // The yearly offer is fetched separately, and its first phase's price becomes the single
        // format argument of per_year_1s.
        OfferInfo offerForTagProduct2 = BillingManager.instance().getOfferForTagProduct(product, true);
        (objArr[0] = ((PricingPhase) offerForTagProduct2.pricingPhases.phases.get(0)).formattedPrice).getClass();
        String annualText = fragmentModifyPremiumTag.getString(R.string.per_year_1s, objArr);
        annualText.getClass();
        TextComponents.text(annualText, PaddingModifiers.paddingWithDefaults(modifier, 0.0F, 8.0F, 0.0F, 0.0F, 13).then(fillWidth), ColorResources.color(R.color.blue_text, composerImpl), TextUnits.sp(28),
                null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 3120, 0, 131056);
        ButtonPalette annualColors = ButtonStyles.colors(ColorResources.color(R.color.map_branding_primary, composerImpl), 0L, composerImpl, 14);
        boolean annualChanged = composerImpl.hasChanged(fragmentModifyPremiumTag) | composerImpl.hasChanged(product) | composerImpl.hasChanged(offerForTagProduct2);
        Object annualAction = composerImpl.nextSlot();
        if (annualChanged || annualAction == empty) {
          annualAction = new ModifyPremiumTagBillingAction(fragmentModifyPremiumTag, product, offerForTagProduct2, 1);
          composerImpl.updateSlot(annualAction);
        }
        MaterialKt.button((Action0) annualAction, fillWidth, false, null, annualColors, null, null, AtomicHelper.rememberLambda(1247001519, new ModifyPremiumTagTripleInvoker(fragmentModifyPremiumTag, 2), composerImpl), composerImpl, 805306416,
                492);
        // Closes the bordered plans column. The cancel button after it belongs to the outer
        // column, below the border.
        composerImpl.endGroup(true);
        UiModifier cancelModifier = PaddingModifiers.paddingWithDefaults(modifier, 0.0F, 20.0F, 0.0F, 0.0F, 13).then(fillWidth);
        ButtonPalette cancelColors = ButtonStyles.colors(ColorResources.color(R.color.magenta_text, composerImpl), 0L, composerImpl, 14);
        // The cancel action captures only the product, so it is rebuilt only when the product
        // changes.
        boolean productChanged = composerImpl.hasChanged(product);
        Object cancelAction = composerImpl.nextSlot();
        if (productChanged || cancelAction == empty) {
          cancelAction = new ProductDetailsAction(3, product);
          composerImpl.updateSlot(cancelAction);
        }
        MaterialKt.button((Action0) cancelAction, cancelModifier, false, null, cancelColors, null, null, AtomicHelper.rememberLambda(-1275517444, new ModifyPremiumTagTripleInvoker(fragmentModifyPremiumTag, 3), composerImpl), composerImpl, 805306416,
                492);
        // Closes the group for the purchase branch that was opened with key 241845423.
        composerImpl.endGroup(false);
      } else {
        composerImpl.startGroup(248301514);
        String string3 = fragmentModifyPremiumTag.getString(R.string.no_subscriptions_found);
        string3.getClass();
        long textSize = TextUnits.sp(20);
        TextComponents.text(string3, PaddingModifiers.paddingAll(modifier, 12.0F), 0L, textSize, null, 0L, null, new TextLayoutLambda(3), 0L, 0, false, 0, 0, null, composerImpl, 3120,
                0, 130548);
        composerImpl.endGroup(false);
      }
      // Closes the outer column node opened before the image.
      composerImpl.endGroup(true);
      // The result dialog stays up as long as a purchase record is present. Its OK and dismiss
      // actions both consume the record and pop the fragment.
      if (composeScreenContent$lambda$0(purchaseState) != null) {
        composerImpl.startGroup(51853648);
        boolean fragmentChanged = composerImpl.hasChanged(fragmentModifyPremiumTag);
        Object dismissAction = composerImpl.nextSlot();
        if (fragmentChanged || dismissAction == empty) {
          dismissAction = new ModifyPremiumTagSupplier(fragmentModifyPremiumTag, 1);
          composerImpl.updateSlot(dismissAction);
        }
        DialogComponents.alertDialog((Action0) dismissAction, AtomicHelper.rememberLambda(1662891882, new ModifyPremiumTagInvoker(fragmentModifyPremiumTag, 0), composerImpl), null,
                ComposableSingletons$FragmentModifyPremiumTagKt.INSTANCE.getLambda$226279213$briroto(),
                AtomicHelper.rememberLambda(-1684247442, new ModifyPremiumTagInvoker(fragmentModifyPremiumTag, 1), composerImpl), AtomicHelper.rememberLambda(700193199, new ModifyPremiumTagInvoker(fragmentModifyPremiumTag, 2), composerImpl), null, 0L, 0L, 0L,
                0L, null, composerImpl, 1794096);
        composerImpl.endGroup(false);
      } else {
        // An empty group of its own key keeps slot positions steady when the dialog is absent.
        composerImpl.startGroup(53103909);
        composerImpl.endGroup(false);
      }
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  /**
   * Starts the billing flow for the monthly offer from the host activity. The view model is passed
   * along to receive the outcome.
   */
  private static final UnitValue composePlansBody$lambda$4$lambda$1$lambda$0(FragmentModifyPremiumTag fragmentModifyPremiumTag, ProductInfo product, OfferInfo offer) {
    BillingManager.instance().initiateBillingFlowForOfferDetails(fragmentModifyPremiumTag.getActivity(), product, offer, fragmentModifyPremiumTag.getViewModel());
    return UnitValue.INSTANCE;
  }

  private static final UnitValue composePlansBody$lambda$4$lambda$2(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowContentScope rowScope, ComposeContext composer, int i) {
    rowScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      String string = fragmentModifyPremiumTag.getString(R.string.monthly_plan);
      string.getClass();
      long textSize = TextUnits.sp(20);
      TextComponents.text(string, PaddingModifiers.paddingAll(ModifierCompanion.INSTANCE, 12.0F), 0L, textSize, null, 0L, null, new TextLayoutLambda(3), 0L, 0, false, 0, 0, null, composerImpl, 3120, 0, 130548);
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  /**
   * Same steps as the monthly flow, used for the yearly offer.
   */
  private static final UnitValue composePlansBody$lambda$4$lambda$3$lambda$5(FragmentModifyPremiumTag fragmentModifyPremiumTag, ProductInfo product, OfferInfo offer) {
    BillingManager.instance().initiateBillingFlowForOfferDetails(fragmentModifyPremiumTag.getActivity(), product, offer, fragmentModifyPremiumTag.getViewModel());
    return UnitValue.INSTANCE;
  }

  private static final UnitValue composePlansBody$lambda$4$lambda$3$lambda$6(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowContentScope rowScope, ComposeContext composer, int i) {
    rowScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      String string = fragmentModifyPremiumTag.getString(R.string.annual_plan);
      string.getClass();
      long textSize = TextUnits.sp(20);
      TextComponents.text(string, PaddingModifiers.paddingAll(ModifierCompanion.INSTANCE, 12.0F), 0L, textSize, null, 0L, null, new TextLayoutLambda(3), 0L, 0, false, 0, 0, null, composerImpl, 3120, 0, 130548);
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  /**
   * Opens the store's subscription management page for this product. It goes through the current
   * activity from the window manager and does not need this fragment.
   */
  private static final UnitValue composePlansBody$lambda$4$lambda$3$lambda$8$lambda$7(ProductInfo product) {
    String productId = product.productId;
    productId.getClass();
    // For example, a product id "p1" gives
    // ".../store/account/subscriptions?sku=p1&package=com.briroto.android.briroto".
    String str = "https://play.google.com/store/account/subscriptions?sku=" + productId
            + "&package=com.briroto.android.briroto";
    G.get().getWindowManager().getCurrentActivity()
            .startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
    return UnitValue.INSTANCE;
  }

  private static final UnitValue composePlansBody$lambda$4$lambda$3$lambda$9(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowContentScope rowScope, ComposeContext composer, int i) {
    rowScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      String string = fragmentModifyPremiumTag.getString(R.string.cancel_plan);
      string.getClass();
      long textSize = TextUnits.sp(20);
      TextComponents.text(string, PaddingModifiers.paddingAll(ModifierCompanion.INSTANCE, 12.0F), 0L, textSize, null, 0L, null, new TextLayoutLambda(3), 0L, 0, false, 0, 0, null, composerImpl, 3120, 0, 130548);
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  /**
   * Consumes the purchase result before popping this screen. The dialog's OK button follows the
   * same two steps.
   */
  private static final UnitValue dismissPurchaseResultFromPlansBody(FragmentModifyPremiumTag fragmentModifyPremiumTag) {
    fragmentModifyPremiumTag.getViewModel().consumePurchaseResult();
    fragmentModifyPremiumTag.popFragment();
    return UnitValue.INSTANCE;
  }

  /**
   * Confirm button of the result dialog. The click handler is remembered and rebuilt only when the
   * fragment instance changes.
   */
  private static final UnitValue composePurchaseResultDialogBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, ComposeContext composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      boolean fragmentChanged = composerImpl.hasChanged(fragmentModifyPremiumTag);
      Object confirmAction = composerImpl.nextSlot();
      if (fragmentChanged || confirmAction == ComposerCompanion.EMPTY) {
        confirmAction = new ModifyPremiumTagSupplier(fragmentModifyPremiumTag, 0);
        composerImpl.updateSlot(confirmAction);
      }
      MaterialKt.textButton((Action0) confirmAction, null, false, null, null, null, AtomicHelper.rememberLambda(2109317927, new ModifyPremiumTagTripleInvoker(fragmentModifyPremiumTag, 0), composerImpl), composerImpl, 805306368);
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  /**
   * Same steps as dismissPurchaseResultFromPlansBody: consume the result, then pop.
   */
  private static final UnitValue composePurchaseResultDialogBody$lambda$1$lambda$0(FragmentModifyPremiumTag fragmentModifyPremiumTag) {
    fragmentModifyPremiumTag.getViewModel().consumePurchaseResult();
    fragmentModifyPremiumTag.popFragment();
    return UnitValue.INSTANCE;
  }

  private static final UnitValue composePurchaseResultDialogBody$lambda$3(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowContentScope rowScope, ComposeContext composer, int i) {
    rowScope.getClass();
    boolean shouldCompose = (i & 0x11) != 16;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      String string = fragmentModifyPremiumTag.getString(R.string.ok);
      string.getClass();
      TextComponents.text(string, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  private static final UnitValue composeSuccessTextBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, ComposeContext composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      String string = fragmentModifyPremiumTag.getString(R.string.success);
      string.getClass();
      TextComponents.text(string, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  private static final UnitValue composeSubscriptionUpdatedTextBody(FragmentModifyPremiumTag fragmentModifyPremiumTag, ComposeContext composer, int i) {
    boolean shouldCompose = (i & 3) != 2;
    int forceFlag = i & 1;
    ComposeContextImpl composerImpl = (ComposeContextImpl) composer;
    if (composerImpl.shouldRun(forceFlag, shouldCompose)) {
      String string = fragmentModifyPremiumTag.getString(R.string.subscription_has_been_updated);
      string.getClass();
      TextComponents.text(string, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 131070);
    } else {
      composerImpl.skipGroup();
    }
    return UnitValue.INSTANCE;
  }

  public static UnitValue invokePurchaseResultButton(FragmentModifyPremiumTag fragmentModifyPremiumTag, ComposeContext composer, int i) {
    return composePurchaseResultDialogBody(fragmentModifyPremiumTag, composer, i);
  }

  public static UnitValue invokeScreenContent(FragmentModifyPremiumTag fragmentModifyPremiumTag, ComposeContext composer, int i) {
    return composeScreenContent(fragmentModifyPremiumTag, composer, i);
  }

  public static UnitValue invokeAnnualBillingFlow(FragmentModifyPremiumTag fragmentModifyPremiumTag, ProductInfo product, OfferInfo offer) {
    return composePlansBody$lambda$4$lambda$3$lambda$5(fragmentModifyPremiumTag, product, offer);
  }

  public static UnitValue invokeMonthlyPlanLabel(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowContentScope rowScope, ComposeContext composer, int i) {
    return composePlansBody$lambda$4$lambda$2(fragmentModifyPremiumTag, rowScope, composer, i);
  }

  public static UnitValue invokeSubscriptionUpdatedText(FragmentModifyPremiumTag fragmentModifyPremiumTag, ComposeContext composer, int i) {
    return composeSubscriptionUpdatedTextBody(fragmentModifyPremiumTag, composer, i);
  }

  public static UnitValue invokeMonthlyBillingFlow(FragmentModifyPremiumTag fragmentModifyPremiumTag, ProductInfo product, OfferInfo offer) {
    return composePlansBody$lambda$4$lambda$1$lambda$0(fragmentModifyPremiumTag, product, offer);
  }

  public static UnitValue invokeCancelPlanLabel(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowContentScope rowScope, ComposeContext composer, int i) {
    return composePlansBody$lambda$4$lambda$3$lambda$9(fragmentModifyPremiumTag, rowScope, composer, i);
  }

  public static UnitValue invokeOpenSubscriptions(ProductInfo product) {
    return composePlansBody$lambda$4$lambda$3$lambda$8$lambda$7(product);
  }

  public static UnitValue invokeAnnualPlanLabel(FragmentModifyPremiumTag fragmentModifyPremiumTag, RowContentScope rowScope, ComposeContext composer, int i) {
    return composePlansBody$lambda$4$lambda$3$lambda$6(fragmentModifyPremiumTag, rowScope, composer, i);
  }

  public static UnitValue invokeDialogDismiss(FragmentModifyPremiumTag fragmentModifyPremiumTag) {
    return composePurchaseResultDialogBody$lambda$1$lambda$0(fragmentModifyPremiumTag);
  }

  public static UnitValue invokeScaffoldContent(FragmentModifyPremiumTag fragmentModifyPremiumTag, PurchaseState purchaseState, ComposeContext composer, int i) {
    return composeScaffoldContent(fragmentModifyPremiumTag, purchaseState, composer, i);
  }

  @Override
  public String getTitle() {
    String string = getString(R.string.modify_premium_tag);
    string.getClass();
    return string;
  }

  /**
   * The first call resolves the view model from the activity's store. Later calls, and other
   * fragments of the same activity asking for this class, get the same instance.
   */
  public final ModifyPremiumTagViewModel getViewModel() {
    return (ModifyPremiumTagViewModel) this.viewModelDelegate.getValue();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    inflater.getClass();
    // The view hosts Compose content only, and the inflater and container are not used.
    ComposeView composeView = new ComposeView(Objects.requireNonNull(requireContext()), null, 6, 0);
    composeView.setViewCompositionStrategy(CompositionStrategies.DISPOSE_STRATEGY);
    composeView.setContent(new ComposableLambdaHolder(1928602658,
            new ModifyPremiumTagInvoker(this, 3),
            true));
    return composeView;
  }

  @Override
  public boolean shouldShowUpButton() {
    return true;
  }

  public static final class Companion {
    public Companion(ConstructorMarker marker) {
      this();
    }

    /**
     * Takes no arguments, because the tag to modify is read from the activity-scoped view model.
     */
    public final FragmentModifyPremiumTag newInstance() {
      return new FragmentModifyPremiumTag();
    }

    private Companion() {}
  }
}
