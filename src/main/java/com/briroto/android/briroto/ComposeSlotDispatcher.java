package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.ko1;

/**
 * Argument types differ by selector. 0 takes an Integer and a FavoriteListItem, 1 and 2 take af0
 * and Integer, and any other value takes two Integers.
 */
public final class ComposeSlotDispatcher implements ko1 {

    public final int mSelector;

    public ComposeSlotDispatcher(int selector) {
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (mSelector) {
            case 0: return FragmentFavoritesCompose.renderFavoriteListItem((Integer) arg1, (FragmentFavoritesCompose.FavoriteListItem) arg2);
            case 1: return ComposableSingletons$FragmentColorDemoKt.renderColorDemoPreview((af0) arg1, (Integer) arg2);
            case 2: return ComposableSingletons$FragmentModifyPremiumTagKt.InfoIcon((af0) arg1, (Integer) arg2);
            default: return FragmentFavoritesCompose.favoriteOrderKey((Integer) arg1, (Integer) arg2);
        }
    }
}
