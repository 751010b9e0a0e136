/*
 * Runs the listener's callback once on the main thread after a fixed delay, and allows at most one
 * pending call at a time. fireCall sets a pending flag and posts a runnable. cancelCall clears the
 * flag and removes that runnable. The runnable calls the listener only if the flag is still set
 * when it runs. The three methods and the runnable all lock on this instance, so a cancel that
 * races a run takes effect entirely or not at all.
 */
package com.here.sdk.analytics.internal;

import android.os.Handler;
import android.os.Looper;

class DeferredCallImpl extends DeferredCall {

    private static final String TAG = LogHelpers.makeTag(DeferredCallImpl.class);

    /**
     * Handler for all fired events.
     */
    private final Handler mHandler;

    /**
     * Callback for a fired postponed call.
     */
    private final DeferredCallListener mListener;

    /**
     * Postponed call delay time.
     */
    private final long mDelayInMsec;

    /**
     * True from a successful fireCall until the runnable runs or cancelCall clears it.
     */
    private volatile boolean mIsPending = false;

    /**
     * Constructor.
     *
     * @param listener     callback for a postponed call.
     * @param delayInMsec  postponed call delay in milliseconds.
     */
    public DeferredCallImpl(
            DeferredCallListener listener,
            long delayInMsec) {
        this.mListener = listener;
        this.mDelayInMsec = delayInMsec;
        // Bound to the main looper, so the listener always runs on the main thread, whichever
        // thread called fireCall.
        mHandler = new Handler(Looper.getMainLooper());
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (DeferredCallImpl.this) {
                // This check matters because a cancel may arrive after the runnable was queued,
                // and then the listener must not be called.
                if (mIsPending) {
                    // The flag is cleared before the listener runs, so the listener can call
                    // fireCall to schedule the next call. The lock can be taken again on the same
                    // thread, so this works.
                    mIsPending = false;
                    mListener.onDeferredCall();
                }
            }
        }
    };


    @Override
    public synchronized boolean cancelCall() {
        if (mIsPending) {
            mIsPending = false;
            mHandler.removeCallbacks(mRunnable);
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean fireCall() {
        boolean isFired = true;
        // A second fireCall while a call is pending returns false and does not restart the delay.
        if (mIsPending) {
            LogHelpers.w(TAG, "Deferred called is already fired");
            isFired = false;
        } else {
            mIsPending = true;
            mHandler.postDelayed(mRunnable, mDelayInMsec);
        }

        return isFired;
    }

    @Override
    public synchronized boolean isPending() {
        return mIsPending;
    }

}
