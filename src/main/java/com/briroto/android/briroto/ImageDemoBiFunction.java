/*
 * Captures a list, three Compose MutableState holders and a FragmentImageDemo for a two-argument
 * Kotlin function of Composer and Integer. That function calls either the image grid composer or
 * the image preview composer. Both targets receive the same captured references in the same order,
 * so they read and write the same three states.
 */
package com.briroto.android.briroto;

import java.util.List;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function2;

public final class ImageDemoBiFunction implements Function2 {
    public final int kind;
    public final List items;
    public final MutableState firstState;
    public final MutableState secondState;
    public final MutableState thirdState;
    public final FragmentImageDemo fragment;

    /**
     * The kind comes last in the parameters, after the fragment, so callers must not pass it
     * first.
     */
    public ImageDemoBiFunction(List list, MutableState firstState, MutableState secondState, MutableState thirdState, FragmentImageDemo fragmentImageDemo, int kind) {
        this.kind = kind;
        this.items = list;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fragment = fragmentImageDemo;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Kind 0 builds the grid, and any other kind builds the preview. A null Integer throws
        // when unboxed.
        switch (this.kind) {
            case 0:
                return FragmentImageDemo.composeImageGrid(this.items, this.firstState, this.secondState, this.thirdState, this.fragment, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return FragmentImageDemo.composeImagePreview(this.items, this.firstState, this.secondState, this.thirdState, this.fragment, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
