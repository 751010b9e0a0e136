/*
 * Defers a call that takes the stored Function0: selector 0 passes it to
 * FragmentFavoritesCompose.createFavoriteEmptyState and any other value passes it to
 * FragmentPremiumDemos.invokeCallback, returning that method's result.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class FavoritesActionDispatcher implements Function0 {

    public final int mSelector;
    public final Function0 mAction;

    public FavoritesActionDispatcher(int selector, Function0 action) {
        mSelector = selector;
        mAction = action;
    }

    @Override
    public final Object invoke() {
        int selector = mSelector;
        Function0 action = mAction;
        switch (selector) {
            case 0: return FragmentFavoritesCompose.createFavoriteEmptyState(action);
            default: return FragmentPremiumDemos.invokeCallback(action);
        }
    }
}
