/*
 * Defers a call that takes two MutableState holders in the order given to the constructor:
 * selector 0 goes to FragmentFavoritesCompose.toggleFavoriteSelection and any other value goes to
 * FragmentImageDemo.bindImageFlags.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class FavoritesImagePairThunk implements Function0 {

    public final int mSelector;
    public final MutableState mFirst;
    public final MutableState mSecond;

    /**
     * Swapping first and second changes which state each method receives first.
     */
    public FavoritesImagePairThunk(MutableState first, MutableState second, int selector) {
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
