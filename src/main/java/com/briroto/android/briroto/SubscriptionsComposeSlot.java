package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.mb0;
import unnamed.mo1;
import unnamed.zb2;

/**
 * The receiver type depends on the selector: 0 expects mb0 and any other value zb2. Passing the
 * wrong one throws ClassCastException.
 */
public final class SubscriptionsComposeSlot implements mo1 {

    public final int mSelector;
    public final FragmentSubscriptionsCompose mCompose;

    public SubscriptionsComposeSlot(FragmentSubscriptionsCompose compose, int selector) {
        mSelector = selector;
        mCompose = compose;
    }

    @Override
    public final Object a(Object arg1, Object arg2, Object arg3) {
        int selector = mSelector;
        FragmentSubscriptionsCompose compose = mCompose;
        switch (selector) {
            case 0: {
                mb0 receiver = (mb0) arg1;
                af0 $composer = (af0) arg2;
                int $changed = (Integer) arg3;
                return FragmentSubscriptionsCompose.renderSubscriptionsColumn(compose, receiver, $composer, $changed);
            }
            default: {
                zb2 receiver = (zb2) arg1;
                af0 $composer = (af0) arg2;
                int $changed = (Integer) arg3;
                return FragmentSubscriptionsCompose.renderSubscriptionsItem(compose, receiver, $composer, $changed);
            }
        }
    }
}
