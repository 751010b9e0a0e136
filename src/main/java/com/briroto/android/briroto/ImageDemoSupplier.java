/*
 * Wraps a FragmentImageDemo and a kind code as a no-argument Kotlin function that runs the back or
 * the save click handler and returns its result.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class ImageDemoSupplier implements Function0 {
    public final int kind;
    public final FragmentImageDemo fragment;

    public ImageDemoSupplier(FragmentImageDemo fragmentImageDemo, int kind) {
        this.kind = kind;
        this.fragment = fragmentImageDemo;
    }

    @Override
    public final Object invoke() {
        // Kind 0 is back, and all other kinds are save.
        switch (this.kind) {
            case 0:
                return FragmentImageDemo.onBackClick(this.fragment);
            default:
                return FragmentImageDemo.onSaveClick(this.fragment);
        }
    }
}
