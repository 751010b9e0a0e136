// Stand-in for DeferredCall of the HERE SDK's analytics component (not served): a call that fires
// once after a delay unless cancelled; DeferredCallImpl is the copy's implementation.
package com.here.sdk.analytics.internal;

abstract class DeferredCall {
    public abstract boolean cancelCall();

    public abstract boolean fireCall();

    public abstract boolean isPending();
}
