/*
 * Binds a FragmentImageDemo and a kind code into a one-argument Kotlin function. It takes a loaded
 * GDrawable and hands it to the header, logo or background handler.
 */
package com.briroto.android.briroto;

import com.briroto.android.core.GDrawable;

import kotlin.jvm.functions.Function1;

public final class ImageDemoDrawableFunction implements Function1 {
    public final int kind;
    public final FragmentImageDemo fragment;

    public ImageDemoDrawableFunction(FragmentImageDemo fragmentImageDemo, int kind) {
        this.kind = kind;
        this.fragment = fragmentImageDemo;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 and 1 pick header and logo, and 2 or any other value picks background. Input
        // that is not a GDrawable throws ClassCastException.
        switch (this.kind) {
            case 0:
                return FragmentImageDemo.onHeaderDrawableLoaded(this.fragment, (GDrawable) obj);
            case 1:
                return FragmentImageDemo.onLogoDrawableLoaded(this.fragment, (GDrawable) obj);
            default:
                return FragmentImageDemo.onBackgroundDrawableLoaded(this.fragment, (GDrawable) obj);
        }
    }
}
