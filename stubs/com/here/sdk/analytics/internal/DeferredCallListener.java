// Stand-in for DeferredCallListener of the HERE SDK's analytics component (not served): told when
// a DeferredCall fires.
package com.here.sdk.analytics.internal;

interface DeferredCallListener {
    void onDeferredCall();
}
