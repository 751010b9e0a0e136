package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import androidx.compose.foundation.layout.PaddingValues;
import kotlin.jvm.functions.Function3;
import androidx.compose.foundation.layout.RowScope;

/**
 * Kind 0 expects an PaddingValues first argument and routes to the scaffold content. Kind 1 and any other
 * kind expect a RowScope and route to the create and cancel labels.
 */
public final class CreateTagTransform implements Function3 {
    public final int kind;
    public final FragmentCreateTag fragment;

    public CreateTagTransform(FragmentCreateTag fragmentCreateTag, int kind) {
        this.kind = kind;
        this.fragment = fragmentCreateTag;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                return FragmentCreateTag.composeScaffoldContent(this.fragment, (PaddingValues) obj, (Composer) obj2, ((Integer) obj3).intValue());
            case 1:
                return FragmentCreateTag.composeCreateButtonLabel(this.fragment, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
            default:
                return FragmentCreateTag.composeCancelButtonLabel(this.fragment, (RowScope) obj, (Composer) obj2, ((Integer) obj3).intValue());
        }
    }
}
