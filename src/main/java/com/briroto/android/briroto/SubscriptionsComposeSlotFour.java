/*
 * Binds a SnapshotStateList and a FragmentSubscriptionsCompose. It forwards a four-argument slot
 * call to renderSubscriptionsHeader or renderSubscriptionsFooter, placing the list and fragment
 * before the four arguments.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function4;
import androidx.compose.foundation.lazy.LazyItemScope;

/**
 * Takes four arguments in the order LazyItemScope, Integer, Composer, Integer. Both Integers are unboxed, so null
 * throws NullPointerException. Selector 0 renders the header and any other value the footer.
 */
public final class SubscriptionsComposeSlotFour implements Function4 {

    public final int mSelector;
    /**
     * The same list instance reaches both methods, so the header and footer read one shared state
     * list.
     */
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
                LazyItemScope receiver = (LazyItemScope) arg1;
                // arg2 and arg4 are both Integers, so swapping them still passes the casts but
                // hands each method the other value.
                int changed = (Integer) arg2;
                Composer $composer = (Composer) arg3;
                int $changed = (Integer) arg4;
                return FragmentSubscriptionsCompose.renderSubscriptionsHeader(mList, mCompose, receiver, changed, $composer, $changed);
            }
            // Negative selectors and any value above 0 reach the footer.
            default: {
                LazyItemScope footer = (LazyItemScope) arg1;
                int changed = (Integer) arg2;
                Composer $composer = (Composer) arg3;
                int $changed = (Integer) arg4;
                return FragmentSubscriptionsCompose.renderSubscriptionsFooter(mList, mCompose, footer, changed, $composer, $changed);
            }
        }
    }
}
