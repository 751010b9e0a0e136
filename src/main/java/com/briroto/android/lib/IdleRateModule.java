package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Uses active rates (post 5000, location 1000) until the user stays within minDistance for longer
 * than idleTimeout, then idle rates (60000, 30000).
 */
public class IdleRateModule implements GDataRateModule
{
    public IdleRateModule()
    {
        minDistance = 20;
        idleTimeout = 180000L;
        idle = false;
    }

    @Override
    public String getModuleName()
    {
        return BrirotoConstants.MODULE_IDLE();
    }

    @Override
    public boolean isStrict()
    {
        // We are always strict.
        return true;
    }

    @Override
    public void setConfig(GPrimitive config) {
        // Ignore the configuration information.
    }

    @Override
    public int getPostRate()
    {
        return (idle == true) ? IDLE_POST_RATE : ACTIVE_POST_RATE;
    }

    @Override
    public int getLocationRate()
    {
        return (idle == true) ? IDLE_LOCATION_RATE : ACTIVE_LOCATION_RATE;
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;
        briroto.addListener(Helpers.wrapThis(this));
    }

    @Override
    public void stop()
    {
        briroto.removeListener(Helpers.wrapThis(this));
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventFlags, Object obj)
    {
        // The idle state is recomputed only on type 1 events with bit 0x100. The viewer event
        // manager hears only about transitions.
        if ((eventType == 1) && ((eventFlags & 0x100) != 0)) {
            boolean prev = idle;
            updateIdleState();
            if ((idle == true) && (prev == false)) {
                this.briroto.getTicketViewerEventManager().onIdleDetected();
            } else if ((idle == false) && (prev == true)) {
                this.briroto.getTicketViewerEventManager().onIdleEnded();
            }
        }
    }

    /**
     * Only movement clears idle.
     */
    public final void updateIdleState()
    {
        // Calculate some information about our current state.
        GLocation current = briroto.getUserManager().getSelf().getLocation();

        // If our last location is null, then we have literally started this
        // session. Just take the current location and be done with it.
        if (lastLocation == null) {
            lastLocation = current;
            return;
        }

        // Compare with our last update. If the distance is greater than the minimum
        // distance update our internal clock and we are done.
        if (current.distanceTo(lastLocation) > minDistance)
        {
            // lastLocation moves only on real movement, so the delta below is the time since the
            // last move.
            lastLocation = current;
            idle = false;
            return;
        }

        // If the time between our current location and the last location is
        // more than our timeout, then we switch to our idle rate.
        long delta = current.getTime() - lastLocation.getTime();
        // With the 180000 timeout, staying within 20 of the last point for 180001 sets idle.
        if (delta > idleTimeout) {
            idle = true;
        }
    }

    public static final int    IDLE_POST_RATE = 60000;
    public static final int    IDLE_LOCATION_RATE = 30000;
    public static final int    ACTIVE_POST_RATE = 5000;
    public static final int    ACTIVE_LOCATION_RATE = 1000;

    public final int           minDistance;
    public final long      idleTimeout;

    public GBrirotoPrivate     briroto;
    public GLocation           lastLocation;
    public boolean             idle;
}
