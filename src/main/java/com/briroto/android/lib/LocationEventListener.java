/*
 * For event code 1 with bit 0x100 set, reads the self user's location through its own briroto
 * field rather than the argument, and hands it to locationTarget via
 * TurnByTurnAnnouncer.forwardLocation; both fields must be set first.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GLocation;

public final class LocationEventListener implements GEventListener
{
    public final void eventsOccurred(GBriroto briroto, int code, int events, Object param)
    {
        if (code == 1 && (events & 0x100) != 0) {
            GLocation location = this.briroto.getUserManager().getSelf().getLocation();
            TurnByTurnAnnouncer.forwardLocation(this.locationTarget, location);
        }
    }

    public TurnByTurnAnnouncer locationTarget;
    public GBriroto briroto;
}
