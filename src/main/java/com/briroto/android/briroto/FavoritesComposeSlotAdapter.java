/*
 * Each instance is bound to one fragment and one selector at construction. invoke forwards the
 * same four values to whichever of seven static render methods that selector names.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function3;
import androidx.compose.foundation.layout.RowScope;

/**
 * Routes a three-argument slot call to the FragmentFavoritesCompose render method that mSelector
 * picks. The arguments must be RowScope, Composer and a non-null Integer, in that order.
 */
public final class FavoritesComposeSlotAdapter implements Function3 {

    public final int mSelector;
    /**
     * Passed first to every render method; it is not null-checked here.
     */
    public final FragmentFavoritesCompose mCompose;

    public FavoritesComposeSlotAdapter(FragmentFavoritesCompose compose, int selector) {
        mSelector = selector;
        mCompose = compose;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        int selector = mSelector;
        FragmentFavoritesCompose compose = mCompose;
        // The arguments are cast before the switch, so a wrong argument throws before any render
        // method runs, whatever the selector.
        RowScope receiver = (RowScope) arg1;
        Composer $composer = (Composer) arg2;
        int $changed = (Integer) arg3;
        // Selectors 0 to 5 map one to one; 6 and every other value, negatives included, go to
        // renderFavoriteLabel.
        switch (selector) {
            case 0: return FragmentFavoritesCompose.renderFavoriteRow(compose, receiver, $composer, $changed);
            case 1: return FragmentFavoritesCompose.renderFavoriteHeader(compose, receiver, $composer, $changed);
            case 2: return FragmentFavoritesCompose.renderFavoriteIcon(compose, receiver, $composer, $changed);
            case 3: return FragmentFavoritesCompose.renderFavoriteActions(compose, receiver, $composer, $changed);
            case 4: return FragmentFavoritesCompose.renderFavoriteSubtitle(compose, receiver, $composer, $changed);
            case 5: return FragmentFavoritesCompose.renderFavoriteButton(compose, receiver, $composer, $changed);
            default: return FragmentFavoritesCompose.renderFavoriteLabel(compose, receiver, $composer, $changed);
        }
    }
}
