package com.briroto.android.briroto;

import com.briroto.android.api.GGroup;

import unnamed.un1;

/**
 * Bound to one group and one action. Selector 0 shares the group and any other value copies its
 * link. The group is not read until invoke.
 */
public final class TagsGroupThunk implements un1 {

    public final int mSelector;
    public final FragmentTags mTags;
    public final GGroup mGroup;
    public final un1 mAction;

    public TagsGroupThunk(FragmentTags tags, GGroup group, un1 action, int selector) {
        mSelector = selector;
        mTags = tags;
        mGroup = group;
        mAction = action;
    }

    @Override
    public final Object invoke() {
        int selector = mSelector;
        un1 action = mAction;
        GGroup group = mGroup;
        FragmentTags tags = mTags;
        switch (selector) {
            case 0: return FragmentTags.onShareGroupClick(tags, group, action);
            default: return FragmentTags.onCopyLinkClick(tags, group, action);
        }
    }
}
