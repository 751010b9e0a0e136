package com.briroto.android.briroto.partners.pebble;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;

/**
 * Registered on the Briroto instance and also on each ticket. It adds itself to tickets as they
 * arrive and removes itself as they go.
 */
public class PebbleEventListener implements GEventListener
{
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int info, Object extra)
    {
        if (1 == type)
        {
            // follow tickets as they are added and removed
            if ((info & 0x8000) != 0)
            {
                ((GTicket) extra).addListener(this);
            }
            else if ((info & 0x10000) != 0)
            {
                ((GTicket) extra).removeListener(this);
            }
        }
        else if (4 == type)
        {
            // ticket changes: ask the Pebble to refresh
            if ((info & 1) != 0)
            {
                // An immediate prompt is sent only for tickets the Pebble does not already know.
                if (!PebbleHelper.doesPebbleKnowThisTicket((GTicket) extra))
                {
                    PebbleHelper.sendRefreshPrompt(0);
                }
            }
            // Both bits send the same delayed prompt. The else-if sends it only once, so info 0x12
            // gives a single prompt.
            if ((info & 0x10) != 0)
            {
                PebbleHelper.sendRefreshPrompt(3500);
            }
            else if ((info & 2) != 0)
            {
                PebbleHelper.sendRefreshPrompt(3500);
            }
        }
    }
}
