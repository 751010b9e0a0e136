package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.Helpers;

/**
 * While briroto is set, fetches the pickup and reschedules itself every 15000 ms (15 s).
 * stopPolling clears briroto to end the loop.
 */
public final class PickupPoller implements Runnable {

    public GBrirotoPrivate briroto;


    public final void stopPolling() {
        GBrirotoPrivate current = this.briroto;

        if (null != current) {
            // The pending run is cancelled before briroto is cleared.
            current.getHandler().cancel(Helpers.wrapThis(this));
            this.briroto = null;
        }

    }

    @Override
    public final void run() {
        GBrirotoPrivate current = this.briroto;

        GBriroto latest;
        if (null != current) {
            current.getCustomerPickupManagerPrivate().fetchPickup();
            // Re-read because the fetch may have called stopPolling.
            latest = this.briroto;

            // Schedule the next fetch unless polling was stopped meanwhile.
            if (null != latest) {
                latest.getHandler().postDelayed(Helpers.wrapThis(this), 15000L);
            }
        }

    }
}
