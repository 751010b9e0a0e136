/*
 * Adapts a FragmentImageDemo and a kind code into a three-argument Kotlin function of RowScope,
 * Composer and Integer. It draws one of four row contents: the title text, or the header, logo or
 * save button label.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function3;
import androidx.compose.foundation.layout.RowScope;

public final class ImageDemoTransform implements Function3 {
    public final int kind;
    public final FragmentImageDemo fragment;

    public ImageDemoTransform(FragmentImageDemo fragmentImageDemo, int kind) {
        this.kind = kind;
        this.fragment = fragmentImageDemo;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Kinds 0 to 2 map one to one, and 3 or any out-of-range value draws the save label. The
        // first argument must be a RowScope and the third a non-null Integer, or a cast or
        // unboxing exception is thrown.
        switch (this.kind) {
            case 0:
                return FragmentImageDemo.composeTitleText(this.fragment, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 1:
                return FragmentImageDemo.composeHeaderButtonLabel(this.fragment, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 2:
                return FragmentImageDemo.composeLogoButtonLabel(this.fragment, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentImageDemo.composeSaveButtonLabel(this.fragment, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }
}
