package com.briroto.android.briroto;

import androidx.compose.animation.AnimatedContentTransitionScope;

import kotlin.jvm.functions.Function1;

/**
 * Selector 0 expects an AnimatedContentTransitionScope. Every other value expects a non-null
 * Integer and applies the index transform that the selector picks.
 */
public final class ManagePremiumIntegerMapper implements Function1 {

    public final int mSelector;

    public ManagePremiumIntegerMapper(int selector) {
        mSelector = selector;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (mSelector) {
            case 0: return FragmentManagePremiumTabbed.tabTransition((AnimatedContentTransitionScope) arg);
            case 1: return FragmentManagePremiumTabbed.slideOffset((Integer) arg);
            case 2: return FragmentManagePremiumTabbed.negatedSlideOffset((Integer) arg);
            case 3: return FragmentManagePremiumTabbed.reverseNegatedSlideOffset((Integer) arg);
            default: return FragmentManagePremiumTabbed.reverseSlideOffset((Integer) arg);
        }
    }
}
