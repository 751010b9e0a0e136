package com.briroto.android.briroto;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

/**
 * Kind 0 expects a LazyItemScope first argument for the intro prompt; any other kind expects a
 * RowScope for the create button's label. A wrong type throws ClassCastException.
 */
public final class PrivateGroupsTransform implements Function3 {
    public final int kind;
    public final FragmentPrivateGroups fragment;

    public PrivateGroupsTransform(FragmentPrivateGroups fragmentPrivateGroups, int kind) {
        this.kind = kind;
        this.fragment = fragmentPrivateGroups;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return FragmentPrivateGroups.accessComposeIntroPrompt(this.fragment, (LazyItemScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentPrivateGroups.accessComposeCreateButtonLabel(this.fragment, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }
}
