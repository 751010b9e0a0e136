/*
 * Defers a group action from a dialog: invoke passes the stored fragment, group and action to
 * FragmentTags.shareToGroupFromDialog for selector 0, or to copyLinkFromDialog for any other
 * value.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GGroup;

import kotlin.jvm.functions.Function0;

public final class TagsGroupThunk implements Function0 {

    public final int mSelector;
    public final FragmentTags mTags;
    public final GGroup mGroup;
    /**
     * Handed to the chosen method rather than called here; whether it runs depends on that method.
     */
    public final Function0 mAction;

    public TagsGroupThunk(FragmentTags tags, GGroup group, Function0 action, int selector) {
        mSelector = selector;
        mTags = tags;
        mGroup = group;
        mAction = action;
    }

    @Override
    public final Object invoke() {
        int selector = mSelector;
        Function0 action = mAction;
        GGroup group = mGroup;
        FragmentTags tags = mTags;
        switch (selector) {
            case 0: return FragmentTags.shareToGroupFromDialog(tags, group, action);
            default: return FragmentTags.copyLinkFromDialog(tags, group, action);
        }
    }
}
