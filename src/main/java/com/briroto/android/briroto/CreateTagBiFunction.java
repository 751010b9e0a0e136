/*
 * Packages a FragmentCreateTag and a kind code as a two-argument Kotlin function of Composer and
 * Integer. It forwards both arguments, with the fragment, to either the main content method or the
 * dialog content method.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class CreateTagBiFunction implements Function2 {
    public final int kind;
    public final FragmentCreateTag fragment;

    public CreateTagBiFunction(FragmentCreateTag fragmentCreateTag, int kind) {
        this.kind = kind;
        this.fragment = fragmentCreateTag;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Only kind 0 selects the main content, and any other kind, not just 1, selects the
        // dialog. A null Integer throws when unboxed.
        switch (this.kind) {
            case 0:
                return FragmentCreateTag.composeMainContent(this.fragment, (Composer) obj, ((Integer) obj2).intValue());
            default:
                return FragmentCreateTag.composeDialogContent(this.fragment, (Composer) obj, ((Integer) obj2).intValue());
        }
    }
}
