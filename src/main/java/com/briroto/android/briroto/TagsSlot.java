/*
 * Binds one FragmentTags and a selector. Each three-argument slot call goes to one of five
 * FragmentTags render methods, with the fragment first and the cast arguments after it.
 */
package com.briroto.android.briroto;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function3;

/**
 * Selectors 0 to 3 expect a RowScope receiver and render a label. Any other value expects a LazyItemScope
 * and renders the prompt card. Every branch then takes Composer and a non-null Integer.
 */
public final class TagsSlot implements Function3 {

    public final int mSelector;
    /**
     * Passed as the first argument to every method; the class keeps no other state.
     */
    public final FragmentTags mTags;

    public TagsSlot(FragmentTags tags, int selector) {
        mSelector = selector;
        mTags = tags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        switch (mSelector) {
            // Each case casts inside its own block, so a LazyItemScope handed to selectors 0 to 3
            // throws ClassCastException, as does a RowScope handed to any other value.
            case 0: {
                RowScope receiver = (RowScope) arg1;
                Composer $composer = (Composer) arg2;
                // A null third argument makes unboxing throw NullPointerException; the same holds
                // in each case below.
                int $changed = (Integer) arg3;
                return FragmentTags.renderShareLabel(mTags, receiver, $composer, $changed);
            }
            case 1: {
                RowScope receiver = (RowScope) arg1;
                Composer $composer = (Composer) arg2;
                int $changed = (Integer) arg3;
                return FragmentTags.renderSendInvitationLabel(mTags, receiver, $composer, $changed);
            }
            case 2: {
                RowScope receiver = (RowScope) arg1;
                Composer $composer = (Composer) arg2;
                int $changed = (Integer) arg3;
                return FragmentTags.renderCreateTagLabel(mTags, receiver, $composer, $changed);
            }
            case 3: {
                RowScope receiver = (RowScope) arg1;
                Composer $composer = (Composer) arg2;
                int $changed = (Integer) arg3;
                return FragmentTags.renderJoinPublicTagLabel(mTags, receiver, $composer, $changed);
            }
            // Reached by 4, by larger values and by negatives.
            default: {
                LazyItemScope receiver = (LazyItemScope) arg1;
                Composer $composer = (Composer) arg2;
                int $changed = (Integer) arg3;
                return FragmentTags.renderPromptCard(mTags, receiver, $composer, $changed);
            }
        }
    }
}
