/*
 * Forwards SMS send outcomes to the owning InviteSender; losing the service is reported as a
 * failed send. owner must be set before either callback fires.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GSmsListener;

public final class SmsCallback implements GSmsListener {
    public InviteSender owner;


    @Override
    public final void complete(boolean status, int index, String outputString, GCommon error) {
        this.owner.onSendComplete(status);
    }

    @Override
    public final void serviceNoLongerAvailable() {
        this.owner.onSendComplete(false);
    }
}
