package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

/**
 * Selects the image demo header (0), body (1) or footer (any other value). The arguments must be
 * Composer, then a non-null Integer.
 */
public final class ImageDemoComposer implements Function2 {

    public final int mSelector;
    public final FragmentImageDemo mDemo;

    public ImageDemoComposer(FragmentImageDemo demo, int selector) {
        mSelector = selector;
        mDemo = demo;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int selector = mSelector;
        FragmentImageDemo demo = mDemo;
        Composer $composer = (Composer) arg1;
        int $changed = (Integer) arg2;
        switch (selector) {
            case 0: return FragmentImageDemo.renderImageDemoHeader(demo, $composer, $changed);
            case 1: return FragmentImageDemo.renderImageDemoBody(demo, $composer, $changed);
            default: return FragmentImageDemo.renderImageDemoFooter(demo, $composer, $changed);
        }
    }
}
