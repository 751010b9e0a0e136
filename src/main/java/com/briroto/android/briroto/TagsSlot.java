package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.mo1;
import unnamed.zb2;
import unnamed.zx3;

/**
 * Selectors 0 to 3 expect a zx3 receiver and render a label. Any other value expects a zb2 and
 * renders the prompt card. Every branch then takes af0 and a non-null Integer.
 */
public final class TagsSlot implements mo1 {

    public final int mSelector;
    public final FragmentTags mTags;

    public TagsSlot(FragmentTags tags, int selector) {
        mSelector = selector;
        mTags = tags;
    }

    @Override
    public final Object a(Object arg1, Object arg2, Object arg3) {
        switch (mSelector) {
            case 0: {
                zx3 receiver = (zx3) arg1;
                af0 $composer = (af0) arg2;
                int $changed = (Integer) arg3;
                return FragmentTags.renderShareToGroupLabel(mTags, receiver, $composer, $changed);
            }
            case 1: {
                zx3 receiver = (zx3) arg1;
                af0 $composer = (af0) arg2;
                int $changed = (Integer) arg3;
                return FragmentTags.renderSendInvitationLabel(mTags, receiver, $composer, $changed);
            }
            case 2: {
                zx3 receiver = (zx3) arg1;
                af0 $composer = (af0) arg2;
                int $changed = (Integer) arg3;
                return FragmentTags.renderCreateTagLabel(mTags, receiver, $composer, $changed);
            }
            case 3: {
                zx3 receiver = (zx3) arg1;
                af0 $composer = (af0) arg2;
                int $changed = (Integer) arg3;
                return FragmentTags.renderJoinPublicTagLabel(mTags, receiver, $composer, $changed);
            }
            default: {
                zb2 receiver = (zb2) arg1;
                af0 $composer = (af0) arg2;
                int $changed = (Integer) arg3;
                return FragmentTags.renderPromptCard(mTags, receiver, $composer, $changed);
            }
        }
    }
}
