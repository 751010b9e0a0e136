/*
 * Turns a FragmentCreateTag and a kind code into a no-argument Kotlin function that runs the
 * create or the cancel click handler and returns its result.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class CreateTagSupplier implements Function0 {
    public final int kind;
    public final FragmentCreateTag fragment;

    public CreateTagSupplier(FragmentCreateTag fragmentCreateTag, int kind) {
        this.kind = kind;
        this.fragment = fragmentCreateTag;
    }

    @Override
    public final Object invoke() {
        // Kind 0 is create, and every other value is cancel.
        switch (this.kind) {
            case 0:
                return FragmentCreateTag.onCreateClick(this.fragment);
            default:
                return FragmentCreateTag.onCancelClick(this.fragment);
        }
    }
}
