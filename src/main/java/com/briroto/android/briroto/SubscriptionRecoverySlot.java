package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.ko1;

/**
 * Selector 0 builds the onCreateView content. Every other value builds the recovery body for the
 * same captured fragment.
 */
public final class SubscriptionRecoverySlot implements ko1 {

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
        af0 $composer = (af0) arg1;
        int $changed = (Integer) arg2;
        switch (selector) {
            case 0: {
                return FragmentSubscriptionRecovery.composeOnCreateViewContent(recovery, $composer, $changed);
            }
            default: {
                return FragmentSubscriptionRecovery.composeRecoveryBody(recovery, $composer, $changed);
            }
        }
    }
}
