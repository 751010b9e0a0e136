/*
 * Provides initial values through a no-argument Kotlin function: kind 0 creates the email state, 1
 * the error state, and any other kind the subscriptions state.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class InitialStateSupplier implements Function0 {
    public final int kind;

    public InitialStateSupplier(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FragmentFixHashedAccount.createEmailState();
            case 1:
                return FragmentFixHashedAccount.createErrorState();
            default:
                return FragmentSubscriptionsCompose.createSubscriptionsState();
        }
    }
}
