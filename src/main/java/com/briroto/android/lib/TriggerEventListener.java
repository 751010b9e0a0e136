/*
 * Passes on only events of type 15 whose code has bit 4 set, casting extra to GTrigger and handing
 * it with _owner to HybridArrivalProvider.onTriggerFired; every other event is ignored.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTrigger;
import com.briroto.android.api.GTriggersManager;

/**
 * Forwards triggered events of the triggers list to the owning arrival provider.
 */
public final class TriggerEventListener implements GEventListener
{
    @Override
    public final void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        // Example: code 6 passes the bit test, code 3 does not.
        if (15 == type && 0 != (code & 4))
        {
            GTrigger trigger = (GTrigger) extra;
            HybridArrivalProvider.onTriggerFired(_owner, trigger);
        }
    }

    public GTriggersManager triggersManager;
    public HybridArrivalProvider _owner;
}
