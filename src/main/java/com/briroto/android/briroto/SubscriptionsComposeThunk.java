/*
 * Defers one of two FragmentSubscriptionsCompose calls behind a Function0, passing the stored
 * instance and returning the result; selector 0 calls createSubscriptionsState and any other value
 * calls loadSubscriptions.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class SubscriptionsComposeThunk implements Function0 {

    public final int mSelector;
    public final FragmentSubscriptionsCompose mCompose;

    public SubscriptionsComposeThunk(FragmentSubscriptionsCompose compose, int selector) {
        mSelector = selector;
        mCompose = compose;
    }

    @Override
    public final Object invoke() {
        int selector = mSelector;
        FragmentSubscriptionsCompose compose = mCompose;
        switch (selector) {
            case 0: return FragmentSubscriptionsCompose.createSubscriptionsState(compose);
            default: return FragmentSubscriptionsCompose.loadSubscriptions(compose);
        }
    }
}
