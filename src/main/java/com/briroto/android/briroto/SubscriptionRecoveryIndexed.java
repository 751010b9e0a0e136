/*
 * Binds a FragmentSubscriptionRecovery and an int index, then turns a composable slot call into
 * one of three static restart calls that take both, plus the Composer and Integer.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class SubscriptionRecoveryIndexed implements Function2 {

    public final int mSelector;
    public final FragmentSubscriptionRecovery mRecovery;
    /**
     * Fixed at construction and passed unchanged to every case, so each index needs its own
     * instance.
     */
    public final int mIndex;

    public SubscriptionRecoveryIndexed(FragmentSubscriptionRecovery recovery, int index, int selector) {
        mSelector = selector;
        mRecovery = recovery;
        mIndex = index;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int selector = mSelector;
        int index = mIndex;
        FragmentSubscriptionRecovery recovery = mRecovery;
        Composer $composer = (Composer) arg1;
        int $changed = (Integer) arg2;
        // 0 and 1 map directly; any other value, negatives included, reaches the instructions
        // view.
        switch (selector) {
            case 0: return FragmentSubscriptionRecovery.callRecoveryScreenRestart(recovery, index, $composer, $changed);
            case 1: return FragmentSubscriptionRecovery.callNoSubscriptionsViewRestart(recovery, index, $composer, $changed);
            default: return FragmentSubscriptionRecovery.callSubscriptionInstructionsViewRestart(recovery, index, $composer, $changed);
        }
    }
}
