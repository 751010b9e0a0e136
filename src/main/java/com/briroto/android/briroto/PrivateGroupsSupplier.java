package com.briroto.android.briroto;

import unnamed.un1;

/**
 * Kind 0 routes to the prompt's create-group handler, and any other kind to the empty state's
 * handler.
 */
public final class PrivateGroupsSupplier implements un1 {
    public final int kind;
    public final FragmentPrivateGroups fragment;

    public PrivateGroupsSupplier(FragmentPrivateGroups fragmentPrivateGroups, int kind) {
        this.kind = kind;
        this.fragment = fragmentPrivateGroups;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FragmentPrivateGroups.onPromptCreateGroup(this.fragment);
            default:
                return FragmentPrivateGroups.onEmptyStateCreateGroup(this.fragment);
        }
    }
}
