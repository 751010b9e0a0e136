/*
 * Wraps three FragmentTags navigation actions as no-argument Kotlin functions: kind 0 opens tag
 * creation, 1 opens it from a prompt, and any other kind opens joining a basic tag.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class TagsSupplier implements Function0 {
    public final int kind;
    public final FragmentTags tags;

    public TagsSupplier(FragmentTags fragmentTags, int i) {
        this.kind = i;
        this.tags = fragmentTags;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FragmentTags.openCreateTag(this.tags);
            case 1:
                return FragmentTags.openCreateTagFromPrompt(this.tags);
            default:
                return FragmentTags.openJoinBasicTag(this.tags);
        }
    }
}
