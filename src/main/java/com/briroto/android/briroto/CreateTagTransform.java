package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.l83;
import unnamed.mo1;
import unnamed.zx3;

/**
 * Kind 0 expects an l83 first argument and routes to the scaffold content. Kind 1 and any other
 * kind expect a zx3 and route to the create and cancel labels.
 */
public final class CreateTagTransform implements mo1 {
    public final int kind;
    public final FragmentCreateTag fragment;

    public CreateTagTransform(FragmentCreateTag fragmentCreateTag, int kind) {
        this.kind = kind;
        this.fragment = fragmentCreateTag;
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return FragmentCreateTag.composeScaffoldContent(this.fragment, (l83) obj, (af0) obj2, ((Integer) obj3).intValue());
            case 1:
                return FragmentCreateTag.composeCreateButtonLabel(this.fragment, (zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentCreateTag.composeCancelButtonLabel(this.fragment, (zx3) obj, (af0) obj2, ((Integer) obj3).intValue());
        }
    }
}
