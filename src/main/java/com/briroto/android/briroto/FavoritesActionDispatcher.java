package com.briroto.android.briroto;

import unnamed.un1;

/**
 * Spans two fragments. Selector 0 goes to FragmentFavoritesCompose and any other value to
 * FragmentPremiumDemos, each with the same action.
 */
public final class FavoritesActionDispatcher implements un1 {

    public final int mSelector;
    public final un1 mAction;

    public FavoritesActionDispatcher(int selector, un1 action) {
        mSelector = selector;
        mAction = action;
    }

    @Override
    public final Object invoke() {
        int selector = mSelector;
        un1 action = mAction;
        switch (selector) {
            case 0: return FragmentFavoritesCompose.createFavoriteEmptyState(action);
            default: return FragmentPremiumDemos.invokeCallback(action);
        }
    }
}
