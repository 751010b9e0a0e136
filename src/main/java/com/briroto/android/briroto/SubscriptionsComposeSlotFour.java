package com.briroto.android.briroto;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import unnamed.af0;
import unnamed.no1;
import unnamed.zb2;

/**
 * Takes four arguments in the order zb2, Integer, af0, Integer. Both Integers are unboxed, so null
 * throws NullPointerException. Selector 0 renders the header and any other value the footer.
 */
public final class SubscriptionsComposeSlotFour implements no1 {

    public final int mSelector;
    public final SnapshotStateList mList;
    public final FragmentSubscriptionsCompose mCompose;

    public SubscriptionsComposeSlotFour(SnapshotStateList list, FragmentSubscriptionsCompose compose, int selector) {
        mSelector = selector;
        mList = list;
        mCompose = compose;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3, Object arg4) {
        switch (mSelector) {
            case 0: {
                zb2 receiver = (zb2) arg1;
                int changed = (Integer) arg2;
                af0 $composer = (af0) arg3;
                int $changed = (Integer) arg4;
                return FragmentSubscriptionsCompose.renderSubscriptionsHeader(mList, mCompose, receiver, changed, $composer, $changed);
            }
            default: {
                zb2 footer = (zb2) arg1;
                int changed = (Integer) arg2;
                af0 $composer = (af0) arg3;
                int $changed = (Integer) arg4;
                return FragmentSubscriptionsCompose.renderSubscriptionsFooter(mList, mCompose, footer, changed, $composer, $changed);
            }
        }
    }
}
