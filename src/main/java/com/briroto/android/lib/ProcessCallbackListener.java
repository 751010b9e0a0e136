/*
 * Handles the reply to a per-member request for CardSyncHandler. The constructor opens a batch
 * with the callback. A response upserts the member under _uid, and an error dismisses the card
 * only for invalid_access. Both paths then close the batch with the same callback.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class ProcessCallbackListener extends ResultDispatcher {

    public final String _uid;
    public final StateHolder _callback;

    public ProcessCallbackListener(CardSyncHandler driver, String uid, StateHolder callback) {
        _uid = uid;
        _callback = callback;
        target = driver;
        // The batch is opened here, so each response or error must reach a callFinishBatch to
        // balance it.
        CardSyncHandler.callBeginBatch(driver, callback);
    }

    @Override
    public final void handleResponse(GPrimitive update) {
        CardSyncHandler driver = (CardSyncHandler)target;
        CardSyncHandler.callUpsertMember(driver, _uid, update);
        CardSyncHandler.callFinishBatch(driver, _callback);
    }

    @Override
    public final void send(String error) {

        // Process error.
        CardSyncHandler driver = (CardSyncHandler)target;

        // Notify the driver of an invalid_access error.
        if (error.equals("invalid_access")) {
            driver.dismissCard();
        }
        CardSyncHandler.callFinishBatch(driver, _callback);
    }
}
