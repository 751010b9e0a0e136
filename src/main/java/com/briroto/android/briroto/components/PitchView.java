package com.briroto.android.briroto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;

import unnamed.DrawingExtensions;
import unnamed.CompositionLocalValues;
import unnamed.Composer;
import unnamed.Arrangements;
import unnamed.SharedExtensions;
import unnamed.TextElements;
import unnamed.ClickCallback;
import unnamed.EmptySlot;
import unnamed.Alignments;
import unnamed.Assert;
import unnamed.ComposeIntrinsics;
import unnamed.NodeUpdates;
import unnamed.NodeConstructor;
import unnamed.PaddingModifiers;
import unnamed.ColumnLayouts;
import unnamed.InteractionTracker;
import unnamed.NodeSetter;
import unnamed.ColumnPolicy;
import unnamed.UnitValue;
import unnamed.TextUnits;
import unnamed.IconElements;
import unnamed.CompositionLocals;
import unnamed.ViewContentLambda;
import unnamed.WeightModifier;
import unnamed.Strings;
import unnamed.ConstructorMarker;
import unnamed.TicketDestination;
import unnamed.NodeSetters;
import unnamed.ComposerBackend;
import unnamed.UiNode;
import unnamed.un1;
import unnamed.ComposableContent;
import unnamed.SafeDispatchKt;
import unnamed.IconVectors;
import unnamed.SpacedArrangement;
import unnamed.RowLayouts;
import unnamed.SizeModifiers;
import unnamed.UiModifier;
import unnamed.VerticalAlignment;
import unnamed.RowPolicy;
import unnamed.ComposerConstants;
import unnamed.ImageElements;

/**
 * Banner view that hosts a ComposeView and renders it from model. A tap forwards the model's
 * navTarget to pitchListener.
 */
public final class PitchView extends FrameLayout {
   public PitchView.PitchViewListener pitchListener;
   private PitchModel model;
   public static final int $stable = 8;

   public PitchView(Context context) {
      // Mask 2 makes the delegating constructor pass null attributes.
      this(context, null, 2, null);
      context.getClass();
   }

   public PitchView(Context context, AttributeSet attrs) {
      super(context, attrs);
      context.getClass();
      // The Compose content is attached once at construction and reads model each time it
      // composes.
      ComposeView composeView = new ComposeView(context, null, 6, 0);
      ViewContentLambda content = new ViewContentLambda(18, this);
      composeView.setContent(new ComposableContent(546983512, content, true));
      this.addView(composeView);
   }

   public PitchView(Context context, AttributeSet attrs, int mask, ConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs);
   }

   /**
    * Throws if no listener was set, so a banner tap before setPitchListener fails.
    */
   public final PitchView.PitchViewListener getPitchListener() {
      PitchView.PitchViewListener listener = this.pitchListener;
      if (listener != null) {
         return listener;
      } else {
         ComposeIntrinsics.throwUninitialized("pitchListener");
         throw null;
      }
   }

   public final void setPitchListener(PitchView.PitchViewListener pitchListener) {
      pitchListener.getClass();
      this.pitchListener = pitchListener;
   }

   /**
    * Draws a full-width row: a weighted text column, then a trailing arrow icon.
    */
   private static final UnitValue renderPitchContent(PitchView view, Composer composer, int changed) {
      boolean shouldRender = (changed & 3) != 2;
      int forceFlag = changed & 1;
      ComposerBackend backend = (ComposerBackend)composer;
      if (backend.shouldExecute(forceFlag, shouldRender)) {
         Context context = (Context)backend.consume(CompositionLocals.LOCAL_CONTEXT);
         PitchModel model = view.model;
         // With no model the group stays empty and nothing is drawn. The two branches keep
         // separate group keys.
         if (model == null) {
            backend.startReplaceGroup(80043875);
            backend.endGroup(false);
         } else {
            backend.startReplaceGroup(80043876);
            VerticalAlignment verticalAlignment = Alignments.CENTER_VERTICALLY;
            // Full-width background in the model's color, padded by 12.
            UiModifier background = PaddingModifiers.padding(DrawingExtensions.background(SizeModifiers.FILL_MAX_WIDTH, SafeDispatchKt.colorResource(model.getBackgroundColorRes(), backend), ImageElements.RECTANGLE), 12.0F, 0.0F, 2);
            Object remembered = backend.rememberedValue();
            EmptySlot empty = ComposerConstants.EMPTY;
            // The interaction source is created on first composition and reused afterwards.
            InteractionTracker interactionSource = (InteractionTracker)(remembered == empty ? Strings.interactionSource(backend) : remembered);
            // The click callback is rebuilt when the view or model instance changes, so a tap
            // reports the current model's navTarget.
            boolean inputsChanged = backend.changedInstance(view) | backend.changedInstance(model);
            remembered = backend.rememberedValue();
            if (inputsChanged || remembered == empty) {
               remembered = new ClickCallback(22, view, model);
               backend.updateRememberedValue(remembered);
            }

            UiModifier clickable = SharedExtensions.clickable(background, interactionSource, null, false, null, (un1)remembered, 28);
            RowPolicy rowPolicy = RowLayouts.rowMeasurePolicy(Arrangements.ROW_ARRANGEMENT, verticalAlignment, backend, 54);
            int rowKeyHash = Long.hashCode(backend.compoundKeyHash);
            CompositionLocalValues rowLocals = backend.currentLocalValues();
            UiModifier rowModifier = ComposeIntrinsics.materializeModifier(backend, clickable);
            UiNode.COMPANION.getClass();
            NodeConstructor constructor = NodeSetters.CONSTRUCTOR;
            // The node is created on first insertion and reused on later passes. The setters below
            // must then run in this order: measure policy, locals, key hash, reuse, modifier.
            backend.startReusableNode();
            if (backend.inserting) {
               backend.createNode(constructor);
            } else {
               backend.useNode();
            }

            NodeSetter setMeasurePolicy = NodeSetters.SET_MEASURE_POLICY;
            NodeUpdates.set(backend, setMeasurePolicy, rowPolicy);
            NodeSetter setLocalValues = NodeSetters.SET_LOCAL_VALUES;
            NodeUpdates.set(backend, setLocalValues, rowLocals);
            Integer rowKey = rowKeyHash;
            NodeSetter setKeyHash = NodeSetters.SET_KEY_HASH;
            NodeUpdates.set(backend, setKeyHash, rowKey);
            TicketDestination reuseAction = NodeSetters.REUSE_ACTION;
            NodeUpdates.applyReuse(backend, reuseAction);
            NodeSetter setModifier = NodeSetters.SET_MODIFIER;
            NodeUpdates.set(backend, setModifier, rowModifier);
            // Texts are spaced 4 apart. Weight 1 lets the column take the row's leftover width,
            // pushing the arrow to the end.
            SpacedArrangement spacing = new SpacedArrangement(4.0F, new Assert(3));
            WeightModifier weight = new WeightModifier(1.0F, true);
            ColumnPolicy columnPolicy = ColumnLayouts.columnMeasurePolicy(spacing, Alignments.START, backend, 6);
            int columnKeyHash = Long.hashCode(backend.compoundKeyHash);
            CompositionLocalValues columnLocals = backend.currentLocalValues();
            UiModifier columnModifier = ComposeIntrinsics.materializeModifier(backend, weight);
            backend.startReusableNode();
            if (backend.inserting) {
               backend.createNode(constructor);
            } else {
               backend.useNode();
            }

            NodeUpdates.set(backend, setMeasurePolicy, columnPolicy);
            NodeUpdates.set(backend, setLocalValues, columnLocals);
            Strings.applyCompositeKeyHash(columnKeyHash, backend, setKeyHash, backend, reuseAction);
            NodeUpdates.set(backend, setModifier, columnModifier);
            // Title 18sp, subtitle 14sp and optional tertiary line 16sp, all in the foreground
            // color. Each resource string must be non-null.
            String title = context.getString(model.getTitleRes());
            title.getClass();
            TextElements.text(title, null, SafeDispatchKt.colorResource(model.getForegroundColorRes(), backend), TextUnits.sp(18), null, 0L, null, null, 0L, 0, false, 0, 0, null, backend, 3072, 0, 131058);
            String subtitle = context.getString(model.getSubtitleRes());
            subtitle.getClass();
            TextElements.text(subtitle, null, SafeDispatchKt.colorResource(model.getForegroundColorRes(), backend), TextUnits.sp(14), null, 0L, null, null, 0L, 0, false, 0, 0, null, backend, 3072, 0, 131058);
            Number tertiaryTitleRes = model.getTertiaryTitleRes();
            // Separate keys for the present and absent tertiary line keep slot positions stable
            // when it toggles.
            if (tertiaryTitleRes == null) {
               backend.startReplaceGroup(-705230943);
               backend.endGroup(false);
            } else {
               backend.startReplaceGroup(-705230942);
               String tertiaryTitle = context.getString(tertiaryTitleRes.intValue());
               tertiaryTitle.getClass();
               TextElements.text(tertiaryTitle, null, SafeDispatchKt.colorResource(model.getForegroundColorRes(), backend), TextUnits.sp(16), null, 0L, null, null, 0L, 0, false, 0, 0, null, backend, 3072, 0, 131058);
               backend.endGroup(false);
            }

            // Closes the column node. The next two calls close the row node, then the replace
            // group.
            backend.endGroup(true);
            // The arrow is fixed at 20, regardless of the row's height.
            UiModifier iconModifier = SizeModifiers.requiredSize(SizeModifiers.DEFAULT, 20.0F);
            IconElements.icon(IconVectors.nextArrow(), "Next", iconModifier, SafeDispatchKt.colorResource(model.getForegroundColorRes(), backend), backend, 432, 0);
            backend.endGroup(true);
            backend.endGroup(false);
         }
      } else {
         backend.skipToGroupEnd();
      }

      return UnitValue.INSTANCE;
   }

   /**
    * Rejects null. setModel accepts null, which leaves the banner empty.
    */
   public final void setPitchModel(PitchModel model) {
      model.getClass();
      this.model = model;
   }

   /**
    * Throws if pitchListener was never set.
    */
   private static final UnitValue handleBannerTap(PitchView view, PitchModel model) {
      view.getPitchListener().onBannerTap(model.getNavTarget());
      return UnitValue.INSTANCE;
   }

   public final PitchModel getModel() {
      return this.model;
   }

   public final void setModel(PitchModel model) {
      this.model = model;
   }

   // Entry points used by the lambda classes.
   public static UnitValue invokeHandleBannerTap(PitchView view, PitchModel model) {
      return handleBannerTap(view, model);
   }

   public static UnitValue invokeRenderPitchContent(PitchView view, Composer composer, int changed) {
      return renderPitchContent(view, composer, changed);
   }

   public interface PitchViewListener {
      void onBannerTap(Class<?> navTarget);
   }
}
