/*
 * Serves as a result dispatcher for CardSyncHandler and chooses the upsert from the mode fixed at
 * construction. Mode 0 sends response data to callUpsertInvite, and any other mode sends it to
 * callUpsertObject, along with key. In either mode, a result of "invalid_access" dismisses the
 * card. The target must be a CardSyncHandler, and key must be set before handleResponse runs.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class ModeResponseHandler extends ResultDispatcher
{
    public final int mode;

    public ModeResponseHandler(int mode)
    {
        super();
        this.mode = mode;
    }

    @Override
    public final void send(String result)
    {
        switch (mode) {
            case 0:
                // result must not be null, because equals is called on it. Any other text is
                // ignored.
                if (result.equals("invalid_access"))
                {
                    ((CardSyncHandler) target).dismissCard();
                }
                return;
            default:
                if (result.equals("invalid_access"))
                {
                    ((CardSyncHandler) target).dismissCard();
                }
                return;
        }
    }

    @Override
    public final void handleResponse(GPrimitive data)
    {
        switch (mode) {
            case 0:
                CardSyncHandler.callUpsertInvite((CardSyncHandler) target, key, data);
                return;
            default:
                // Every mode other than 0 takes this branch, so a value of 1 or 5 behaves the
                // same.
                CardSyncHandler.callUpsertObject((CardSyncHandler) target, key, data);
                return;
        }
    }

    public String key;
}
