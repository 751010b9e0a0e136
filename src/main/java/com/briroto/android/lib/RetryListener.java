package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;

/**
 * Schedules a pending update on a group when notified of changes.
 */
public final class RetryListener implements GEventListener
{
    ///////////////////////////////////
    // Public methods
    ///////////////////////////////////

    @Override
    public final void eventsOccurred(GBriroto host, int type, int why, Object source)
    {
        GroupImpl handler = retryHandler;
        // Bits 4 and 2 both schedule an update. The early return keeps it to one call when both
        // are set.
        if (0 != (why & 4))
        {
            handler.schedulePendingUpdate();
            return;
        }
        if (0 != (why & 2))
        {
            handler.schedulePendingUpdate();
        }
    }

    ///////////////////////////////////
    // Fields
    ///////////////////////////////////

    /**
     * Group to schedule the update on.
     */
    public GroupImpl retryHandler;
}
