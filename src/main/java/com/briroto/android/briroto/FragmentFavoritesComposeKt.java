package com.briroto.android.briroto;

import java.util.Map;

import unnamed.ComposeScope;
import unnamed.ComposeUtils;
import unnamed.CompatUtils;
import unnamed.EmptyMaps;
import unnamed.LongValue;
import unnamed.ModifierCompanion;
import unnamed.ReorderableItemUpdate;
import unnamed.ScopeUpdate;
import unnamed.StateFactory;
import unnamed.UnitValue;
import unnamed.af0;
import unnamed.bc2;
import unnamed.no1;
import unnamed.of4;
import unnamed.tp1;
import unnamed.ys2;
import unnamed.zt3;

public final class FragmentFavoritesComposeKt {
    private static final UnitValue reorderableItemCustomLambda0(final ComposeScope reorderableItemCustom, final zt3 state, final Object key, final ys2 modifier, final Integer index, final boolean customDragHandle, final no1 content, final int changed, final int defaults, final af0 composer, final int force) {
        // This re-invokes the item with the original arguments, with bit 0 forced into changed.
        ReorderableItemCustom(reorderableItemCustom, state, key, modifier, index, customDragHandle, content, composer, ComposeUtils.updateChangedFlags(changed | 0x1), defaults);
        return UnitValue.INSTANCE;
    }

    public static UnitValue restartReorderableItemCustom(final ComposeScope reorderableItemCustom, final zt3 state, final Object key, final ys2 modifier, final Integer index, final boolean customDragHandle, final no1 content, final int changed, final int defaults, final af0 composer, final int force) {
        return reorderableItemCustomLambda0(reorderableItemCustom, state, key, modifier, index, customDragHandle, content, changed, defaults, composer, force);
    }

    public static final void ReorderableItemCustom(final ComposeScope composeScope, final zt3 reorderableState, final Object obj, final ys2 modifier, final Integer index, boolean customDragHandle, final no1 content, final af0 composer, final int changed, final int defaults) {
        final tp1 startRestartGroup = (tp1)composer;
        startRestartGroup.Y(554759230);
        // collect which parameters changed since the last composition
        int dirty;
        // Each parameter owns a two-bit group: scope 0x6, state 0x30, key 0x180, modifier 0xC00,
        // index 0x6000, drag handle 0x30000, content 0x180000. A group the caller already set is
        // kept; otherwise it is filled with the higher (e.g. 4) or lower (e.g. 2) value of that
        // group.
        if ((changed & 0x6) == 0x0) {
            dirty = (startRestartGroup.f(composeScope) ? 4 : 2) | changed;
        }
        else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0x0) {
            dirty |= (((changed & 0x40) == 0x0) ? startRestartGroup.f(reorderableState) : startRestartGroup.h(reorderableState)) ? 32 : 16;
        }
        if ((changed & 0x180) == 0x0) {
            dirty |= (startRestartGroup.h(obj) ? 256 : 128);
        }
        final int modifierDefault = defaults & 0x4;
        ys2 a;
        if (modifierDefault != 0x0) {
            // A defaulted parameter marks its group with both bits.
            dirty |= 0xC00;
            a = modifier;
        }
        else if ((changed & 0xC00) == 0x0) {
            a = modifier;
            dirty |= (startRestartGroup.f(modifier) ? 2048 : 1024);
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
            dirty |= (startRestartGroup.f(index) ? 16384 : 8192);
        }
        else {
            n7 = index;
        }
        final int dragHandleDefault = defaults & 0x10;
        if (dragHandleDefault != 0x0) {
            dirty |= 0x30000;
        }
        else if ((changed & 0x30000) == 0x0) {
            dirty |= (startRestartGroup.g(customDragHandle) ? 131072 : 65536);
        }
        if ((changed & 0x180000) == 0x0) {
            dirty |= (startRestartGroup.h(content) ? 1048576 : 524288);
        }
        // 599186 is 0x92492, the mask without bit 0, so the body is skipped only when bit 0 is
        // clear and every group's low bit is set.
        if (startRestartGroup.O(dirty & 0x1, (dirty & 0x92493) != 599186)) {
            // apply default values for parameters that were not passed
            if (modifierDefault != 0x0) {
                a = ModifierCompanion.INSTANCE;
            }
            // The defaults are an empty modifier, a null index and a custom drag handle of true.
            n7 = indexDefault != 0x0 ? null : n7;
            customDragHandle = dragHandleDefault != 0x0 ? true : customDragHandle;
            final of4 leadingSpec = StateFactory.createState(5, null);
            final Map emptyMap = EmptyMaps.EMPTY;
            final of4 thresholdSpec = StateFactory.createState(1, new LongValue(4294967297L));
            final of4 trailingSpec = StateFactory.createState(5, null);
            // The flag groups are reordered to match reorderItem's arguments. State, key and
            // modifier move down one slot; index moves from 0x6000 up to 0x30000; drag handle
            // moves from 0x30000 to 0x6000; content stays at 0x180000. The 0xC00 slot for the bc2
            // argument is left clear.
            CompatUtils.reorderItem(reorderableState, obj, a, new bc2(leadingSpec, thresholdSpec, trailingSpec), customDragHandle, n7, content, startRestartGroup, (dirty >> 3 & 0xE3FE) | ((dirty << 3 & 0x70000) | (dirty & 0x380000)));
        }
        else {
            startRestartGroup.R();
        }
        final ScopeUpdate endRestartGroup = startRestartGroup.r();
        // Without a restart scope there is nothing to register.
        if (endRestartGroup == null) {
            return;
        }
        // The restart block keeps the original changed and defaults, not the computed dirty flags.
        endRestartGroup.block = new ReorderableItemUpdate(composeScope, reorderableState, obj, a, n7, customDragHandle, content, changed, defaults);
    }
}
