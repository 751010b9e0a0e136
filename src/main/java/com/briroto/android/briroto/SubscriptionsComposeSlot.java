/*
 * Turns a three-argument slot call into either renderSubscriptionsColumn or
 * renderSubscriptionsItem, passing the stored FragmentSubscriptionsCompose, the cast receiver, the
 * Composer and the Integer in that order.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import androidx.compose.foundation.layout.ColumnScope;
import kotlin.jvm.functions.Function3;
import androidx.compose.foundation.lazy.LazyItemScope;

/**
 * The receiver type depends on the selector: 0 expects ColumnScope and any other value LazyItemScope. Passing the
 * wrong one throws ClassCastException.
 */
public final class SubscriptionsComposeSlot implements Function3 {

    public final int mSelector;
    public final FragmentSubscriptionsCompose mCompose;

    public SubscriptionsComposeSlot(FragmentSubscriptionsCompose compose, int selector) {
        mSelector = selector;
        mCompose = compose;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        int selector = mSelector;
        FragmentSubscriptionsCompose compose = mCompose;
        switch (selector) {
            // Each branch casts its own receiver, so an instance built with 0 can only be used
            // where a ColumnScope is supplied.
            case 0: {
                ColumnScope receiver = (ColumnScope) arg1;
                Composer $composer = (Composer) arg2;
                // A null third argument throws NullPointerException on unboxing, before the render
                // method is reached.
                int $changed = (Integer) arg3;
                return FragmentSubscriptionsCompose.renderSubscriptionsColumn(compose, receiver, $composer, $changed);
            }
            // Negative selectors also land here.
            default: {
                LazyItemScope receiver = (LazyItemScope) arg1;
                Composer $composer = (Composer) arg2;
                int $changed = (Integer) arg3;
                return FragmentSubscriptionsCompose.renderSubscriptionsItem(compose, receiver, $composer, $changed);
            }
        }
    }
}
