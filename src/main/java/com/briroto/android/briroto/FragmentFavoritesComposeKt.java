/*
 * Places one item of a reorderable lazy list, adding spring-based appear, move and disappear
 * animation, and supports re-running itself on recomposition. ReorderableItemCustom folds the
 * caller's changed flags and the composer's own comparisons into dirty. It then either skips, or
 * resolves defaults and calls ReorderableItem from the reorderable library. It finishes by
 * registering a ReorderableItemUpdate built from its arguments with the restart scope.
 * restartReorderableItemCustom and its private helper re-enter ReorderableItemCustom with bit 0x1
 * added to changed.
 */
package com.briroto.android.briroto;

import java.util.Map;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.RecomposeScopeImplKt;
import sh.calvin.reorderable.ReorderableLazyListKt;
import kotlin.collections.MapsKt;
import androidx.compose.animation.core.AnimationVector2D;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.Modifier;
import unnamed.ReorderableItemUpdate;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.animation.core.AnimationSpecKt;
import kotlin.Unit;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function4;
import androidx.compose.animation.core.FiniteAnimationSpec;
import sh.calvin.reorderable.ReorderableLazyListState;

public final class FragmentFavoritesComposeKt {
    /**
     * Re-invokes ReorderableItemCustom with the stored arguments, passing changed | 0x1 through
     * updateChangedFlags, and returns Unit.
     */
    private static final Unit reorderableItemCustomLambda0(final LazyItemScope reorderableItemCustom, final ReorderableLazyListState state, final Object key, final Modifier modifier, final Integer index, final boolean customDragHandle, final Function4 content, final int changed, final int defaults, final Composer composer, final int force) {
        ReorderableItemCustom(reorderableItemCustom, state, key, modifier, index, customDragHandle, content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 0x1), defaults);
        return Unit.INSTANCE;
    }

    /**
     * Public entry point for re-running the item; it delegates to the helper above.
     */
    public static Unit restartReorderableItemCustom(final LazyItemScope reorderableItemCustom, final ReorderableLazyListState state, final Object key, final Modifier modifier, final Integer index, final boolean customDragHandle, final Function4 content, final int changed, final int defaults, final Composer composer, final int force) {
        return reorderableItemCustomLambda0(reorderableItemCustom, state, key, modifier, index, customDragHandle, content, changed, defaults, composer, force);
    }

    public static final void ReorderableItemCustom(final LazyItemScope composeScope, final ReorderableLazyListState reorderableState, final Object obj, final Modifier modifier, final Integer index, boolean customDragHandle, final Function4 content, final Composer composer, final int changed, final int defaults) {
        final Composer startRestartGroup = (Composer)composer;
        // Every path must reach endRestartGroup below, whether the body runs or is skipped.
        startRestartGroup.startRestartGroup(554759230);
        // collect which parameters changed since the last composition
        int dirty;
        // Each parameter owns a group of bits in dirty. When the caller's flags leave that group
        // empty, the composer is asked and 4 or 2 is ORed in. For example, a scope that differs
        // from the last composition adds 4.
        if ((changed & 0x6) == 0x0) {
            dirty = (startRestartGroup.changed(composeScope) ? 4 : 2) | changed;
        }
        else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0x0) {
            // Bit 0x40 of changed chooses between an equality check and an instance check on the
            // state.
            dirty |= (((changed & 0x40) == 0x0) ? startRestartGroup.changed(reorderableState) : startRestartGroup.changedInstance(reorderableState)) ? 32 : 16;
        }
        if ((changed & 0x180) == 0x0) {
            dirty |= (startRestartGroup.changedInstance(obj) ? 256 : 128);
        }
        final int modifierDefault = defaults & 0x4;
        Modifier a;
        // A defaulted modifier gets its whole group 0xC00 set without asking the composer. The
        // Modifier.Companion substitute is applied only once the body runs.
        if (modifierDefault != 0x0) {
            dirty |= 0xC00;
            a = modifier;
        }
        else if ((changed & 0xC00) == 0x0) {
            a = modifier;
            dirty |= (startRestartGroup.changed(modifier) ? 2048 : 1024);
        }
        else {
            a = modifier;
        }
        final int indexDefault = defaults & 0x8;
        Integer n7;
        if (indexDefault != 0x0) {
            dirty |= 0x6000;
            n7 = index;
        }
        else if ((changed & 0x6000) == 0x0) {
            n7 = index;
            dirty |= (startRestartGroup.changed(index) ? 16384 : 8192);
        }
        else {
            n7 = index;
        }
        final int dragHandleDefault = defaults & 0x10;
        if (dragHandleDefault != 0x0) {
            dirty |= 0x30000;
        }
        else if ((changed & 0x30000) == 0x0) {
            dirty |= (startRestartGroup.changed(customDragHandle) ? 131072 : 65536);
        }
        if ((changed & 0x180000) == 0x0) {
            dirty |= (startRestartGroup.changedInstance(content) ? 1048576 : 524288);
        }
        // The body runs when the composer cannot skip, judging from the masked dirty bits and bit
        // 0x1, which carries the restart's forced flag.
        if (startRestartGroup.shouldExecute((dirty & 0x92493) != 599186, dirty & 0x1)) {
            // apply default values for parameters that were not passed
            if (modifierDefault != 0x0) {
                a = Modifier.Companion;
            }
            // index defaults to null and the drag handle to true. For example, defaults 0x10 makes
            // customDragHandle true whatever value was passed.
            n7 = indexDefault != 0x0 ? null : n7;
            customDragHandle = dragHandleDefault != 0x0 ? true : customDragHandle;
            // All three springs use damping 1.0 and stiffness 400. The middle one, used for
            // placement, gets a visibility threshold of one pixel on each axis, converted from
            // AnimationVector2D(1, 1) to IntOffset.
            final FiniteAnimationSpec leadingSpec = AnimationSpecKt.spring(1.0F, 400.0F, null);
            final Map emptyMap = MapsKt.emptyMap();
            final FiniteAnimationSpec thresholdSpec = AnimationSpecKt.spring(1.0F, 400.0F, VectorConvertersKt.getVectorConverter(IntOffset.Companion).getConvertFromVector().invoke(new AnimationVector2D(1.0F, 1.0F)));
            final FiniteAnimationSpec trailingSpec = AnimationSpecKt.spring(1.0F, 400.0F, null);
            // The list library's item. Scope, state, key, modifier and content keep their flag
            // groups; the drag handle goes in as "enabled" and the item animation after it, both
            // left to be compared. The library keys items by key alone, so index is not passed.
            ReorderableLazyListKt.ReorderableItem(composeScope, reorderableState, obj, a, customDragHandle, composeScope.animateItem(Modifier.Companion, leadingSpec, thresholdSpec, trailingSpec), content, startRestartGroup, dirty & 0x180FFE, 0);
        }
        else {
            // On a skip, a, n7 and customDragHandle keep the passed values rather than defaults,
            // and those values go into the update block.
            startRestartGroup.skipToGroupEnd();
        }
        final ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        // A null scope means nothing in this group can be invalidated, so there is no block to
        // register.
        if (endRestartGroup == null) {
            return;
        }
        // The block receives the original changed and defaults, so a rerun applies the same
        // defaulting again.
        endRestartGroup.updateScope(new ReorderableItemUpdate(composeScope, reorderableState, obj, a, n7, customDragHandle, content, changed, defaults));
    }
}
