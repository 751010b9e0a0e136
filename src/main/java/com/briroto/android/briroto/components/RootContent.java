package com.briroto.android.briroto.components;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/**
 * App composable lambda (R8-merged): case 14 is the root content of LeftNavigation's ComposeView.
 */
public final class RootContent implements Function2 {
    public final int mSelector;
    public final LeftNavigation mNavigation;

    public RootContent(int selector, LeftNavigation navigation) {
        mSelector = selector;
        mNavigation = navigation;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        return LeftNavigation.rootContent(mNavigation, (Composer) composer, (Integer) changed);
    }
}
