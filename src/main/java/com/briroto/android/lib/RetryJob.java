/*
 * After completing, if it did not succeed and its failure count exceeds 1, it aborts itself and
 * calls abortAll(false) on its endpoints.
 */
package com.briroto.android.lib;

public final class RetryJob extends BatchRequestJob {

    public final void onComplete() {
        super.onComplete();
        if (!this.isSucceeded() && this._failures > 1) {
            this.abort();
            this.m_endpoints.abortAll(false);
        }
    }

    public RetryJob(GBrirotoPrivate briroto, BatchRequest batch) {
        super(briroto, batch);
    }
}
