/*
 * Adapts a composable slot call into one of two FragmentSubscriptionRecovery calls, passing the
 * stored fragment with the Composer and Integer.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class SubscriptionRecoverySlot implements Function2 {

    public final int mSelector;
    public final FragmentSubscriptionRecovery mRecovery;

    public SubscriptionRecoverySlot(FragmentSubscriptionRecovery recovery, int selector) {
        mSelector = selector;
        mRecovery = recovery;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        int selector = mSelector;
        FragmentSubscriptionRecovery recovery = mRecovery;
        Composer $composer = (Composer) arg1;
        // Both casts run before the switch, so for either selector a null Integer throws
        // NullPointerException and a non-Composer first argument throws ClassCastException.
        int $changed = (Integer) arg2;
        switch (selector) {
            case 0: {
                return FragmentSubscriptionRecovery.callOnCreateViewContent(recovery, $composer, $changed);
            }
            default: {
                return FragmentSubscriptionRecovery.callOnCreateViewScaffold(recovery, $composer, $changed);
            }
        }
    }
}
