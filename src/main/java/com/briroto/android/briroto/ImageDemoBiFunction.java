package com.briroto.android.briroto;

import java.util.List;

import unnamed.af0;
import unnamed.ix2;
import unnamed.ko1;

/**
 * Captures the item list and three state holders at construction, so every call passes the same
 * references. Kind 0 composes the image grid and any other kind the preview.
 */
public final class ImageDemoBiFunction implements ko1 {
    public final int kind;
    public final List items;
    public final ix2 firstState;
    public final ix2 secondState;
    public final ix2 thirdState;
    public final FragmentImageDemo fragment;

    public ImageDemoBiFunction(List list, ix2 firstState, ix2 secondState, ix2 thirdState, FragmentImageDemo fragmentImageDemo, int kind) {
        this.kind = kind;
        this.items = list;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fragment = fragmentImageDemo;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return FragmentImageDemo.composeImageGrid(this.items, this.firstState, this.secondState, this.thirdState, this.fragment, (af0) obj, ((Integer) obj2).intValue());
            default:
                return FragmentImageDemo.composeImagePreview(this.items, this.firstState, this.secondState, this.thirdState, this.fragment, (af0) obj, ((Integer) obj2).intValue());
        }
    }
}
