/*
 * Runnable that calls orderChanged on _orderTracker, which must be set before run.
 */
package com.briroto.android.lib;

public final class OrderChangedRunnable implements Runnable {

    public GroupImpl _orderTracker;

    public OrderChangedRunnable() {}

    @Override
    public final void run() {
        _orderTracker.orderChanged();
    }
};
