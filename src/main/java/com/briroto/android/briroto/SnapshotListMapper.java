package com.briroto.android.briroto;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import androidx.compose.runtime.DisposableEffectScope;

import kotlin.jvm.functions.Function1;

/**
 * Every branch gets the same list and the argument cast to DisposableEffectScope. The selector picks favorites (0),
 * history (1) or the card manager (any other).
 */
public final class SnapshotListMapper implements Function1 {

    public final int mSelector;
    public final SnapshotStateList mList;

    public SnapshotListMapper(SnapshotStateList list, int selector) {
        mSelector = selector;
        mList = list;
    }

    @Override
    public final Object invoke(Object arg) {
        int selector = mSelector;
        SnapshotStateList list = mList;
        DisposableEffectScope result = (DisposableEffectScope) arg;
        switch (selector) {
            case 0: return FragmentFavoritesCompose.registerFavoriteListener(list, result);
            case 1: return FragmentHistoryCompose.registerHistoryListener(list, result);
            default: return FragmentPrivateGroups.accessBindCardManagerListener(list, result);
        }
    }
}
