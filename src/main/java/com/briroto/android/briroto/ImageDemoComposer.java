package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.ko1;

/**
 * Selects the image demo header (0), body (1) or footer (any other value). The arguments must be
 * af0, then a non-null Integer.
 */
public final class ImageDemoComposer implements ko1 {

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
        af0 $composer = (af0) arg1;
        int $changed = (Integer) arg2;
        switch (selector) {
            case 0: return FragmentImageDemo.renderImageDemoHeader(demo, $composer, $changed);
            case 1: return FragmentImageDemo.renderImageDemoBody(demo, $composer, $changed);
            default: return FragmentImageDemo.renderImageDemoFooter(demo, $composer, $changed);
        }
    }
}
