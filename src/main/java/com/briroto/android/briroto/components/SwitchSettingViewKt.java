/*
 * Draws one settings row in Jetpack Compose: a header with a tappable title area and a switch, and
 * an info text below it that slides in while the item is expanded. SwitchSetting builds three
 * nested layout nodes: an outer column, a header row, and a title row inside the header. Each node
 * is created on first composition and reused afterwards. The tap and toggle wrappers, the rotation
 * spring and the interaction source are kept in composer slots, so they are rebuilt only when
 * their inputs change. The public static helpers forward to the private functions that the wrapper
 * lambdas, the info content and the restart scope call back into.
 */
package com.briroto.android.briroto.components;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.ThemeHelperKt;

import androidx.compose.animation.AnimatedVisibilityKt;
import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.animation.core.AnimateAsStateKt;
import androidx.compose.animation.core.AnimationSpecKt;
import androidx.compose.animation.core.FiniteAnimationSpec;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.foundation.Indication;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRightKt;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.SwitchKt;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.RotateKt;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FloatCompanionObject;

import unnamed.ComposeShortcuts;
import unnamed.IconWidgets;
import unnamed.NodeUpdater;
import unnamed.ColorSchemes;
import unnamed.ClickModifiers;
import unnamed.TextHelper;
import unnamed.LayoutModifiers;
import unnamed.PaddingHelper;
import unnamed.ScopedContentLambda;
import unnamed.Ripples;
import unnamed.SwitchToggleLambda;
import unnamed.SettingTapLambda;
import unnamed.SwitchSettingRestart;
import unnamed.SizeModifiers;

public final class SwitchSettingViewKt {
   public static final void SwitchSetting(SettingItem item, Function1 onCheckedChange, Function0 onClick, Composer composer, int $changed) {
      composer.startRestartGroup(2002934153);
      int dirty;
      // Each parameter owns two bits of the dirty mask: item bits 2 and 4, onCheckedChange bits 16
      // and 32, onClick bits 128 and 256. When the caller left a parameter's bits at zero, the
      // composer compares the instance itself and sets 4, 32 or 256 if it changed, or 2, 16 or 128
      // if it did not.
      if (($changed & 6) == 0) {
         dirty = (composer.changedInstance(item) ? 4 : 2) | $changed;
      } else {
         dirty = $changed;
      }
      if (($changed & 0x30) == 0) {
         dirty |= composer.changedInstance(onCheckedChange) ? 32 : 16;
      }
      if (($changed & 0x180) == 0) {
         dirty |= composer.changedInstance(onClick) ? 256 : 128;
      }
      // Skips the body only when all three parameters are unchanged and bit 1 (force) is clear.
      // For example, if only item changed, dirty holds 4|16|128, so (dirty & 0x93) is 144, which
      // is not 146, and the body runs.
      if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
         // The icon is rotated while the item is expanded
         float targetRotation = item.isExpanded() ? 90.0F : 0.0F;
         FiniteAnimationSpec<Float> defaultSpec = AnimationSpecKt.spring(1.0F, 1500.0F, null);
         composer.startReplaceGroup(1144115775);
         // The spring (damping ratio 1, stiffness 1500, visibility threshold 0.01) is keyed on the
         // threshold value, so the remembered spec is rebuilt only when that key changes or the
         // slot is still empty.
         boolean specChanged = composer.changed(0.01F);
         Object cachedSpec = composer.rememberedValue();
         Object empty = Composer.Companion.getEmpty();
         if (specChanged || cachedSpec == empty) {
            cachedSpec = AnimationSpecKt.spring(1.0F, 1500.0F, 0.01F);
            composer.updateRememberedValue(cachedSpec);
         }
         FiniteAnimationSpec<Float> rotationSpec = (FiniteAnimationSpec<Float>) cachedSpec;
         composer.endReplaceGroup();
         // Yields a State that eases toward 0 or 90 degrees each time isExpanded flips. The arrow
         // icon reads it through SwitchSetting$lambda$0.
         State<Float> rotation = AnimateAsStateKt.animateValueAsState(targetRotation, VectorConvertersKt.getVectorConverter(FloatCompanionObject.INSTANCE),
               rotationSpec, null, "rotation", null, composer, 24576, 0);
         Object cachedInteraction = composer.rememberedValue();
         // When the slot already holds an interaction source it is cast and reused, otherwise
         // ComposeShortcuts supplies one. It is passed to the clickable title area.
         MutableInteractionSource interactionSource = (MutableInteractionSource) (cachedInteraction == empty ? ComposeShortcuts.rememberInteractions(composer) : cachedInteraction);
         Modifier fillModifier = SizeModifiers.FILL_MAX_WIDTH;
         // The column spans the full width, gets 20 horizontal and 8 vertical padding, and has 30
         // passed to heightIn.
         Modifier columnModifier = SizeModifiers.heightIn(LayoutModifiers.paddingSymmetric(fillModifier, 20.0F, 8.0F), 30.0F, 2);
         MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composer, 0);
         int columnKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
         CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
         Modifier columnMaterialized = ComposedModifierKt.materializeModifier(composer, columnModifier);
         ComposeUiNode.Companion.getClass();
         Function0<ComposeUiNode> constructor = ComposeUiNode.Companion.getConstructor();
         // Each startReusableNode must be matched by an endNode. Here the column closes last, the
         // header row before it, and the title row first. Creating a node while inserting and
         // reusing it otherwise keeps node identity stable across recompositions.
         composer.startReusableNode();
         if (composer.getInserting()) {
            composer.createNode(constructor);
         } else {
            composer.useNode();
         }
         Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
         // The measure policy, composition locals, composite key hash and modifier are written
         // into the node in this order. The same four setter functions are reused for the two
         // nested rows.
         NodeUpdater.set(composer, setMeasurePolicy, columnMeasurePolicy);
         Function2 setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
         NodeUpdater.set(composer, setLocals, columnLocals);
         Integer columnKeyHashBoxed = columnKeyHash;
         Function2 setCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
         NodeUpdater.set(composer, setCompositeKeyHash, columnKeyHashBoxed);
         Function1 applyCompositeKeyHash = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
         NodeUpdater.reconcile(composer, applyCompositeKeyHash);
         Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
         NodeUpdater.set(composer, setModifier, columnMaterialized);
         // Header row: clickable title area followed by the switch
         Alignment.Vertical centerVertically = Alignment.Companion.getCenterVertically();
         // SpaceBetween pushes the switch to the far end of the header row.
         MeasurePolicy headerMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getSpaceBetween(), centerVertically, composer, 54);
         int headerKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
         CompositionLocalMap headerLocals = composer.getCurrentCompositionLocalMap();
         Modifier headerMaterialized = ComposedModifierKt.materializeModifier(composer, fillModifier);
         composer.startReusableNode();
         if (composer.getInserting()) {
            composer.createNode(constructor);
         } else {
            composer.useNode();
         }
         NodeUpdater.set(composer, setMeasurePolicy, headerMeasurePolicy);
         NodeUpdater.set(composer, setLocals, headerLocals);
         ComposeShortcuts.setKeyHash(headerKeyHash, composer, setCompositeKeyHash, composer, applyCompositeKeyHash);
         NodeUpdater.set(composer, setModifier, headerMaterialized);
         // A weight of 1 with fill lets the tappable title area take all the width the switch does
         // not use.
         LayoutWeightElement weight = new LayoutWeightElement(1.0F, true);
         Indication indication = Ripples.ripple(7);
         // A value of 256 in the onClick bits means the callback instance changed, so the cached
         // tap wrapper has to be replaced.
         int onClickChanged = (dirty & 0x380) == 256 ? 1 : 0;
         Object cachedOnClick = composer.rememberedValue();
         if (onClickChanged != 0 || cachedOnClick == empty) {
            cachedOnClick = new SettingTapLambda(13, onClick);
            composer.updateRememberedValue(cachedOnClick);
         }
         // The title area shares the remembered interaction source and shows a ripple. Tapping
         // anywhere in it runs the cached onClick wrapper.
         Modifier clickableModifier = ClickModifiers.clickableWithIndication(weight, interactionSource, indication, false, null, (Function0) cachedOnClick, 28);
         MeasurePolicy titleMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), centerVertically, composer, 48);
         int titleKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
         CompositionLocalMap titleLocals = composer.getCurrentCompositionLocalMap();
         Modifier titleMaterialized = ComposedModifierKt.materializeModifier(composer, clickableModifier);
         composer.startReusableNode();
         if (composer.getInserting()) {
            composer.createNode(constructor);
         } else {
            composer.useNode();
         }
         NodeUpdater.set(composer, setMeasurePolicy, titleMeasurePolicy);
         NodeUpdater.set(composer, setLocals, titleLocals);
         ComposeShortcuts.setKeyHash(titleKeyHash, composer, setCompositeKeyHash, composer, applyCompositeKeyHash);
         NodeUpdater.set(composer, setModifier, titleMaterialized);
         ImageVector icon = KeyboardArrowRightKt.getKeyboardArrowRight(Icons.AutoMirrored.Filled.INSTANCE);
         Modifier.Companion modifier = Modifier.Companion;
         // The 16-unit arrow turns by the animated angle, so it points down when the item is
         // expanded, and it is tinted with the theme's secondary color.
         IconWidgets.vectorIcon(icon, null, RotateKt.rotate(SizeModifiers.requiredSize(modifier, 16.0F), SwitchSetting$lambda$0(rotation)),
               ColorSchemes.secondary(composer.consume(ColorSchemeKt.getLocalColorScheme())), composer, 48, 0);
         SpacerKt.Spacer(SizeModifiers.width(modifier, 8.0F), composer, 6);
         String title = StringResources_androidKt.stringResource(item.getLocalizedTitleRes(), composer, 0);
         TextStyle titleStyle = composer.consume(TypographyKt.getLocalTypography()).getBodyLarge();
         TextHelper.text(title, null, ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0), 0L, null, 0L, null, null, 0L,
               0, false, 0, 0, titleStyle, composer, 0, 0, 65530);
         // Closes the title row. The switch below is added as the header row's second child.
         composer.endNode();
         boolean isOn = item.isOn();
         // A value of 32 in the onCheckedChange bits means that callback changed, so the toggle
         // wrapper is rebuilt the same way as the tap wrapper.
         int onCheckedChangeChanged = (dirty & 0x70) == 32 ? 1 : 0;
         Object cachedOnCheckedChange = composer.rememberedValue();
         if (onCheckedChangeChanged != 0 || cachedOnCheckedChange == empty) {
            cachedOnCheckedChange = new SwitchToggleLambda(onCheckedChange, 3);
            composer.updateRememberedValue(cachedOnCheckedChange);
         }
         // The switch shows only item.isOn(). Toggling just reports the new value through
         // onCheckedChange, so the switch moves only after the caller recomposes with an updated
         // item.
         SwitchKt.Switch(isOn, (Function1) cachedOnCheckedChange, null, null, false, null, null, composer, 0, 124);
         composer.endNode();
         // Info text below the header, shown while the item is expanded
         AnimatedVisibilityKt.AnimatedVisibility(ColumnScopeInstance.INSTANCE, item.isExpanded(), null, null, null, null,
               (Function3) ComposableLambdaKt.rememberComposableLambda(-272338857, true, new ScopedContentLambda(5, item, onClick), composer, 54), composer, 1572870, 30);
         composer.endNode();
      } else {
         composer.skipToGroupEnd();
      }
      // The restart scope stores the same arguments, so the composer can rerun SwitchSetting on
      // its own when state read inside it, such as the rotation, changes.
      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new SwitchSettingRestart(item, onCheckedChange, onClick, $changed, 10));
      }
   }

   /**
    * Reading the State here subscribes the current scope to every animation frame of the rotation.
    */
   private static final float SwitchSetting$lambda$0(State<Float> rotation) {
      return ((Number) rotation.getValue()).floatValue();
   }

   public static Unit invokeSwitchTap(Function0 onClick) {
      return SwitchSetting$lambda$2$0$0$0(onClick);
   }

   /**
    * The force argument is accepted but not passed on to SwitchSetting.
    */
   public static Unit recomposeSwitchSetting(SettingItem item, Function1 onCheckedChange, Function0 onClick, int changed, Composer composer, int force) {
      return SwitchSetting$lambda$3(item, onCheckedChange, onClick, changed, composer, force);
   }

   private static final Unit SwitchSetting$lambda$2$0$0$0(Function0 $onClick) {
      $onClick.invoke();
      return Unit.INSTANCE;
   }

   public static Unit invokeSwitchToggle(Function1 onCheckedChange, boolean newValue) {
      return SwitchSetting$lambda$2$0$2$0(onCheckedChange, newValue);
   }

   private static final Unit SwitchSetting$lambda$2$0$2$0(Function1 $onCheckedChange, boolean newValue) {
      $onCheckedChange.invoke(newValue);
      return Unit.INSTANCE;
   }

   public static Unit invokeInfoTap(Function0 onClick) {
      return SwitchSetting$lambda$2$1$0$0(onClick);
   }

   public static Unit infoRowContent(SettingItem item, Function0 onClick, AnimatedVisibilityScope scope, Composer composer, int changed) {
      return SwitchSetting$lambda$2$1(item, onClick, scope, composer, changed);
   }

   /**
    * Composes the expanded info text. It re-checks onClick with composer.changed instead of dirty
    * bits, because its only inputs come from the enclosing call.
    */
   private static final Unit SwitchSetting$lambda$2$1(SettingItem $item, Function0 $onInfoClick, AnimatedVisibilityScope $this$ExpandedContent, Composer composer, int $changed) {
      // Skips unless bit 1 (force) is set or the changed flags are anything other than exactly 16.
      boolean shouldCompose = ($changed & 0x11) != 16;
      int force = $changed & 1;
      if (composer.shouldExecute(shouldCompose, force)) {
         String info = StringResources_androidKt.stringResource($item.getLocalizedInfoRes(), composer, 0);
         TextStyle infoStyle = composer.consume(TypographyKt.getLocalTypography()).getBodyMedium();
         long textColor = ThemeHelperKt.colorAttribute(R.attr.primaryTextColor, composer, 0);
         // Padding values of 24 and 4 indent the info text under the title, past the arrow and
         // spacer.
         Modifier infoModifier = PaddingHelper.paddingWithDefaults(Modifier.Companion, 24.0F, 0.0F, 0.0F, 4.0F, 6);
         boolean onClickChanged = composer.changed($onInfoClick);
         Object cachedOnClick = composer.rememberedValue();
         if (onClickChanged || cachedOnClick == Composer.Companion.getEmpty()) {
            cachedOnClick = new SettingTapLambda(12, $onInfoClick);
            composer.updateRememberedValue(cachedOnClick);
         }
         // Tapping the info text runs the same onClick as the title area, through its own cached
         // wrapper.
         TextHelper.text(info, ClickModifiers.clickable(infoModifier, false, null, (Function0) cachedOnClick, 15), textColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
               infoStyle, composer, 0, 0, 65528);
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   }

   private static final Unit SwitchSetting$lambda$2$1$0$0(Function0 $onClick) {
      $onClick.invoke();
      return Unit.INSTANCE;
   }

   private static final Unit SwitchSetting$lambda$3(SettingItem $item, Function1 $onCheckedChange, Function0 $onClick, int $$changed, Composer $composer, int $force) {
      // OR-ing 1 into the flags sets the force bit, so shouldExecute runs the body even when every
      // parameter compares as unchanged.
      SwitchSetting($item, $onCheckedChange, $onClick, $composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
      return Unit.INSTANCE;
   }
}
