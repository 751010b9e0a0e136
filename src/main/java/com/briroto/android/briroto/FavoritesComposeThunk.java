/*
 * Defers one of two FragmentFavoritesCompose click handlers behind a Function0 and passes them the
 * stored instance; selector 0 calls onAddFavoriteClick and any other value calls
 * onRemoveFavoriteClick, returning its result.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class FavoritesComposeThunk implements Function0 {

    public final int mSelector;
    public final FragmentFavoritesCompose mCompose;

    public FavoritesComposeThunk(FragmentFavoritesCompose compose, int selector) {
        mSelector = selector;
        mCompose = compose;
    }

    @Override
    public final Object invoke() {
        int selector = mSelector;
        FragmentFavoritesCompose compose = mCompose;
        switch (selector) {
            case 0: return FragmentFavoritesCompose.onAddFavoriteClick(compose);
            default: return FragmentFavoritesCompose.onRemoveFavoriteClick(compose);
        }
    }
}
