package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.mo1;
import unnamed.zx3;

/**
 * Kind 0 routes to the preview title and any other kind to the return-to-app label. The third
 * argument is unboxed, so it must be a non-null Integer.
 */
public final class PremiumDemosTransform implements mo1 {
    public final int kind;
    public final FragmentPremiumDemos fragment;

    public PremiumDemosTransform(FragmentPremiumDemos fragmentPremiumDemos, int kind) {
        this.kind = kind;
        this.fragment = fragmentPremiumDemos;
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return FragmentPremiumDemos.composePreviewTitle(this.fragment, (zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentPremiumDemos.composeReturnToAppLabel(this.fragment, (zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
        }
    }
}
