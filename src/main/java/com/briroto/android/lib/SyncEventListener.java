package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;

//! @brief SyncEventListener class
//!
//! This listener triggers server syncing on matching events.
public final class SyncEventListener implements GEventListener
{
    public PoiManager syncManager;

    @Override
    public final void eventsOccurred(GBriroto briroto, int type, int code, Object si)
    {
        // Syncs only for event type 11 with bit 8 set in code. Other bits in code do not matter.
        if ((11 == type) && (0 != (code & 8)))
        {
            syncManager.syncWithServer();
        }
    }
}
