package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Argument types differ by selector. 0 takes an Integer and a FavoriteListItem, 1 and 2 take Composer
 * and Integer, and any other value takes two Integers.
 */
public final class ComposeSlotDispatcher implements Function2 {

    public final int mSelector;

    public ComposeSlotDispatcher(int selector) {
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (mSelector) {
            case 0: return FragmentFavoritesCompose.renderFavoriteListItem((Integer) arg1, (FragmentFavoritesCompose.FavoriteListItem) arg2);
            case 1: return ComposableSingletons$FragmentColorDemoKt.renderColorDemoPreview((Composer) arg1, (Integer) arg2);
            case 2: ComposableSingletons$FragmentModifyPremiumTagKt.InfoIcon((Composer) arg1, (Integer) arg2); return Unit.INSTANCE;
            default: return FragmentFavoritesCompose.favoriteOrderKey((Integer) arg1, (Integer) arg2);
        }
    }
}
