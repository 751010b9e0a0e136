/*
 * Wraps a FragmentPrivateGroups and a kind code as a no-argument Kotlin function that calls one of
 * two static group-creation entry points and returns its result.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function0;

public final class PrivateGroupsSupplier implements Function0 {
    public final int kind;
    public final FragmentPrivateGroups fragment;

    public PrivateGroupsSupplier(FragmentPrivateGroups fragmentPrivateGroups, int kind) {
        this.kind = kind;
        this.fragment = fragmentPrivateGroups;
    }

    @Override
    public final Object invoke() {
        // Kind 0 calls accessInvokeCreateAGroup, and any other kind calls
        // accessCreateGroupFromButton.
        switch (this.kind) {
            case 0:
                return FragmentPrivateGroups.accessInvokeCreateAGroup(this.fragment);
            default:
                return FragmentPrivateGroups.accessCreateGroupFromButton(this.fragment);
        }
    }
}
