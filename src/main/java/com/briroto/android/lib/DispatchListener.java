/*
 * Routes a finished command's outcome to one of two managers chosen by kind. Kind 0 goes to the
 * PremiumInvitesManager branding handlers and any other kind goes to CustomerPickupManager. In
 * both cases key identifies the item and sink is cast to the matching manager type.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GPrimitive;

public final class DispatchListener implements HandoffSink {

    public long key;
    public GEventSink sink;
    public final int kind;

    public DispatchListener(int i) {
        this.kind = i;
    }

    @Override
    public final void dispatch(JsonCommand command, GPrimitive json, GPrimitive root) {
        // sink must really be the manager type for this kind, or the cast throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                PremiumInvitesManager.handleBrandingFetched((PremiumInvitesManager) this.sink, json, this.key);
                return;
            default:
                CustomerPickupManager.applyManualEta((CustomerPickupManager) this.sink, this.key);
                return;
        }
    }

    @Override
    public final void send(String str) {
        switch (this.kind) {
            case 0:
                PremiumInvitesManager.handleBrandingFetchFailed((PremiumInvitesManager) this.sink, this.key);
                return;
            default:
                CustomerPickupManager.fireEvent((CustomerPickupManager) this.sink, 2);
                return;
        }
    }
}
