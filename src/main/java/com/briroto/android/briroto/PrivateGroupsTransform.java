package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.mo1;
import unnamed.zb2;
import unnamed.zx3;

/**
 * Kind 0 expects a zb2 first argument for the intro prompt; any other kind expects a zx3 for the
 * section header. A wrong type throws ClassCastException.
 */
public final class PrivateGroupsTransform implements mo1 {
    public final int kind;
    public final FragmentPrivateGroups fragment;

    public PrivateGroupsTransform(FragmentPrivateGroups fragmentPrivateGroups, int kind) {
        this.kind = kind;
        this.fragment = fragmentPrivateGroups;
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return FragmentPrivateGroups.renderIntroPrompt(this.fragment, (zb2) obj, (af0) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentPrivateGroups.renderSectionHeader(this.fragment, (zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
        }
    }
}
