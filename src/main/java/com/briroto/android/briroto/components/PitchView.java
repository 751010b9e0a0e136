/*
 * Wraps a Compose banner in a classic FrameLayout so the banner can be placed in View-based
 * layouts. The constructor adds one ComposeView whose content lambda is built with this view.
 * Rendering reads the PitchModel from a snapshot state and draws a full-width colored row: a
 * weighted column of two or three texts, followed by a right-arrow icon. Tapping the row sends the
 * model's navTarget to pitchListener, which must be set before the first tap. setPitchModel and
 * setModel update both the plain field and the observed state.
 */
package com.briroto.android.briroto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;

import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.res.ColorResources_androidKt;
import androidx.compose.ui.unit.TextUnitKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRightKt;
import unnamed.Texts;
import unnamed.LayoutModifiers;
import unnamed.ClickModifiers;
import unnamed.IconWidgets;
import unnamed.ComposeShortcuts;
import unnamed.NodeUpdater;

import unnamed.Backgrounds;
import unnamed.ClickCallback;
import unnamed.ViewContentLambda;
import unnamed.SpacedArrangement;
import unnamed.SizeModifiers;

public final class PitchView extends FrameLayout {
   /**
    * Has no default value; reading it through getPitchListener before a listener is set throws
    * rather than returning null.
    */
   public PitchView.PitchViewListener pitchListener;
   private PitchModel model;
   // Observed by the composition so that every model assignment triggers a recomposition.
   private final MutableState modelState = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.neverEqualPolicy());
   public static final int $stable = 8;

   /**
    * Passes mask 2, which makes the defaults constructor substitute null for the attributes.
    */
   public PitchView(Context context) {
      this(context, null, 2, null);
      context.getClass();
   }

   public PitchView(Context context, AttributeSet attrs) {
      super(context, attrs);
      context.getClass();
      // The ComposeView and its content are set up once per view; later model changes reach the
      // screen only through modelState.
      ComposeView composeView = new ComposeView(context);
      ViewContentLambda content = new ViewContentLambda(18, this);
      composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(546983512, true, content));
      this.addView(composeView);
   }

   /**
    * Bit 2 of mask selects the default for attrs: for example, mask 2 passes null, and mask 0
    * passes attrs through.
    */
   public PitchView(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs);
   }

   /**
    * Throws UninitializedPropertyAccessException naming pitchListener when no listener was ever
    * set.
    */
   public final PitchView.PitchViewListener getPitchListener() {
      PitchView.PitchViewListener listener = this.pitchListener;
      if (listener != null) {
         return listener;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("pitchListener");
         throw null;
      }
   }

   public final void setPitchListener(PitchView.PitchViewListener pitchListener) {
      pitchListener.getClass();
      this.pitchListener = pitchListener;
   }

   /**
    * Draws nothing until a model is set. Otherwise it emits a Row layout node holding a Column
    * node and an icon, building the nodes directly on the composer.
    */
   private static final Unit renderPitchContent(PitchView view, Composer composer, int changed) {
      boolean shouldRender = (changed & 3) != 2;
      int forceFlag = changed & 1;
      if (composer.shouldExecute(shouldRender, forceFlag)) {
         Context context = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
         PitchModel model = (PitchModel)view.modelState.getValue();
         // An empty replace group still marks the spot, so setting a model later replaces this
         // group instead of shifting the groups after it.
         if (model == null) {
            composer.startReplaceGroup(80043875);
            composer.endReplaceGroup();
         } else {
            composer.startReplaceGroup(80043876);
            Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
            // Fills the width, paints the model's background color as a rectangle, and pads 12 dp
            // left and right with no vertical padding.
            Modifier background = LayoutModifiers.paddingSymmetric(Backgrounds.background(SizeKt.fillMaxWidth(Modifier.Companion, 1.0f), ColorResources_androidKt.colorResource(model.getBackgroundColorRes(), composer, 0), RectangleShapeKt.getRectangleShape()), 12.0F, 0.0F);
            Object remembered = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            // Reused after the first composition, so pressed and ripple state persists across
            // recompositions.
            MutableInteractionSource interactionSource = (MutableInteractionSource)(remembered == empty ? ComposeShortcuts.rememberInteractions(composer) : remembered);
            // The click callback is rebuilt when the view or model instance changes, so a tap
            // always reports the model currently shown.
            boolean inputsChanged = composer.changedInstance(view) | composer.changedInstance(model);
            remembered = composer.rememberedValue();
            if (inputsChanged || remembered == empty) {
               remembered = new ClickCallback(22, view, model);
               composer.updateRememberedValue(remembered);
            }

            Modifier clickable = ClickModifiers.clickableWithIndication(background, interactionSource, null, false, null, (Function0)remembered, 28);
            // Children are packed from the start and centered vertically within the row.
            MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, composer, 54);
            int rowKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap rowLocals = composer.getCurrentCompositionLocalMap();
            Modifier rowModifier = ComposedModifierKt.materializeModifier(composer, clickable);
            ComposeUiNode.Companion.getClass();
            Function0 constructor = ComposeUiNode.Companion.getConstructor();
            // On first composition a new layout node is created; afterwards the existing node is
            // reused, and only changed properties are written through the set calls below.
            composer.startReusableNode();
            if (composer.getInserting()) {
               composer.createNode(constructor);
            } else {
               composer.useNode();
            }

            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            NodeUpdater.set(composer, setMeasurePolicy, rowPolicy);
            Function2 setLocalValues = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            NodeUpdater.set(composer, setLocalValues, rowLocals);
            Integer rowKey = rowKeyHash;
            Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            NodeUpdater.set(composer, setKeyHash, rowKey);
            Function1 reuseAction = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
            NodeUpdater.reconcile(composer, reuseAction);
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            NodeUpdater.set(composer, setModifier, rowModifier);
            Arrangement.HorizontalOrVertical spacing = SpacedArrangement.spacedBy(4.0F);
            // A weight of 1 with fill set makes the column take all width left after the arrow
            // icon, pushing the icon to the end.
            LayoutWeightElement weight = new LayoutWeightElement(1.0F, true);
            // The column spaces its texts 4 dp apart.
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(spacing, Alignment.Companion.getStart(), composer, 6);
            int columnKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
            Modifier columnModifier = ComposedModifierKt.materializeModifier(composer, weight);
            composer.startReusableNode();
            if (composer.getInserting()) {
               composer.createNode(constructor);
            } else {
               composer.useNode();
            }

            NodeUpdater.set(composer, setMeasurePolicy, columnPolicy);
            NodeUpdater.set(composer, setLocalValues, columnLocals);
            ComposeShortcuts.setKeyHash(columnKeyHash, composer, setKeyHash, composer, reuseAction);
            NodeUpdater.set(composer, setModifier, columnModifier);
            String title = context.getString(model.getTitleRes());
            title.getClass();
            Texts.text(title, null, ColorResources_androidKt.colorResource(model.getForegroundColorRes(), composer, 0), TextUnitKt.getSp(18), null, 0L, null, null, 0L, 0, false, 0, 0, null, 131058, composer, 0, 0);
            String subtitle = context.getString(model.getSubtitleRes());
            subtitle.getClass();
            Texts.text(subtitle, null, ColorResources_androidKt.colorResource(model.getForegroundColorRes(), composer, 0), TextUnitKt.getSp(14), null, 0L, null, null, 0L, 0, false, 0, 0, null, 131058, composer, 0, 0);
            Number tertiaryTitleRes = model.getTertiaryTitleRes();
            // A null tertiary id again emits an empty group, keeping the group layout stable when
            // the third line appears or disappears.
            if (tertiaryTitleRes == null) {
               composer.startReplaceGroup(-705230943);
               composer.endReplaceGroup();
            } else {
               composer.startReplaceGroup(-705230942);
               String tertiaryTitle = context.getString(tertiaryTitleRes.intValue());
               tertiaryTitle.getClass();
               Texts.text(tertiaryTitle, null, ColorResources_androidKt.colorResource(model.getForegroundColorRes(), composer, 0), TextUnitKt.getSp(16), null, 0L, null, null, 0L, 0, false, 0, 0, null, 131058, composer, 0, 0);
               composer.endReplaceGroup();
            }

            // Closes the column node; the icon that follows becomes the row's second child, and
            // the next endNode closes the row.
            composer.endNode();
            // The icon's fixed 20 dp size is not affected by the row's constraints.
            Modifier iconModifier = SizeModifiers.requiredSize(Modifier.Companion, 20.0F);
            IconWidgets.vectorIcon(KeyboardArrowRightKt.getKeyboardArrowRight(Icons.AutoMirrored.Filled.INSTANCE), "Next", iconModifier, ColorResources_androidKt.colorResource(model.getForegroundColorRes(), composer, 0), composer, 432, 0);
            composer.endNode();
            composer.endReplaceGroup();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }

   /**
    * Rejects null, unlike setModel. Because PitchModel setters are not observed, a model changed
    * in place is redrawn after it is passed in here again.
    */
   public final void setPitchModel(PitchModel model) {
      model.getClass();
      this.model = model;
      this.modelState.setValue(model);
   }

   /**
    * Runs on tap and forwards the model captured when the click callback was built; it throws if
    * pitchListener was never set.
    */
   private static final Unit handleBannerTap(PitchView view, PitchModel model) {
      view.getPitchListener().onBannerTap(model.getNavTarget());
      return Unit.INSTANCE;
   }

   public final PitchModel getModel() {
      return this.model;
   }

   /**
    * Accepts null, which makes the next composition draw an empty banner.
    */
   public final void setModel(PitchModel model) {
      this.model = model;
      this.modelState.setValue(model);
   }

   // Entry points used by the lambda classes.
   public static Unit invokeHandleBannerTap(PitchView view, PitchModel model) {
      return handleBannerTap(view, model);
   }

   public static Unit invokeRenderPitchContent(PitchView view, Composer composer, int changed) {
      return renderPitchContent(view, composer, changed);
   }

   /**
    * Receives the class that a tapped banner points to.
    */
   public interface PitchViewListener {
      void onBannerTap(Class<?> navTarget);
   }
}
