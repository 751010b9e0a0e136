package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/** App lambdas merged by R8: the root content (Composer, changed) that a fragment's ComposeView shows. */
public final class ViewContentLambda implements Function2 {

    private final int kind;
    private final Object owner;

    public ViewContentLambda(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            default: return FragmentPrivateGroups.accessComposeScreen((FragmentPrivateGroups) owner, (Composer) composer, (Integer) changed);
        }
    }
}
