/*
 * Defers one of two FragmentColorDemo static calls behind a Function0 and passes them the stored
 * fragment; selector 0 calls invokePreviewConfig and any other value calls
 * invokePreviewActivityOwner.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class ColorDemoThunk implements Function0 {

    public final int mSelector;
    public final FragmentColorDemo mDemo;

    public ColorDemoThunk(FragmentColorDemo demo, int selector) {
        mSelector = selector;
        mDemo = demo;
    }

    @Override
    public final Object invoke() {
        int selector = mSelector;
        FragmentColorDemo demo = mDemo;
        switch (selector) {
            case 0: return FragmentColorDemo.invokePreviewConfig(demo);
            default: return FragmentColorDemo.invokePreviewActivityOwner(demo);
        }
    }
}
