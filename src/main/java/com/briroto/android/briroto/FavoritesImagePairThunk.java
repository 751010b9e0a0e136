package com.briroto.android.briroto;

import unnamed.ix2;
import unnamed.un1;

/**
 * One class serves two fragments. Selector 0 toggles the favorite selection and any other value
 * binds image flags, both from the same two states in order.
 */
public final class FavoritesImagePairThunk implements un1 {

    public final int mSelector;
    public final ix2 mFirst;
    public final ix2 mSecond;

    public FavoritesImagePairThunk(ix2 first, ix2 second, int selector) {
        mSelector = selector;
        mFirst = first;
        mSecond = second;
    }

    @Override
    public final Object invoke() {
        switch (mSelector) {
            case 0: return FragmentFavoritesCompose.toggleFavoriteSelection(mFirst, mSecond);
            default: return FragmentImageDemo.bindImageFlags(mFirst, mSecond);
        }
    }
}
