package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.mo1;
import unnamed.zx3;

/**
 * Kind 0 composes the title, 1 the header button label, 2 the logo button label, and any other
 * kind the save button label. The third argument is unboxed, so null throws.
 */
public final class ImageDemoTransform implements mo1 {
    public final int kind;
    public final FragmentImageDemo fragment;

    public ImageDemoTransform(FragmentImageDemo fragmentImageDemo, int kind) {
        this.kind = kind;
        this.fragment = fragmentImageDemo;
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return FragmentImageDemo.composeTitleText(this.fragment, (zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
            case 1:
                return FragmentImageDemo.composeHeaderButtonLabel(this.fragment, (zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
            case 2:
                return FragmentImageDemo.composeLogoButtonLabel(this.fragment, (zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentImageDemo.composeSaveButtonLabel(this.fragment, (zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
        }
    }
}
