package com.briroto.android.briroto.service;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;

/**
 * Communication health monitor for RPC traffic.
 */
public class ConnectivityMonitor implements GEventListener
{
    /**
     * Returns whether or not communications are actively connected.
     */
    public boolean isConnected()
    {
        // False until the first relay event reports an active link.
        return _connected;
    }

    /**
     * @see com.briroto.android.api.GEventListener
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int code, int extra, Object source)
    {
        switch (code)
        {
            // Only code 1 is handled; every other code is ignored.
            case 1:
            {
                // Relay event, use connection state bitmask
                if ((extra & 1) != 0)
                {
                    // Communications now active
                    _connected = true;
                }
                else if ((extra & 2) != 0)
                {
                    // Communications have stopped
                    _connected = false;
                }
                // Bit 1 is checked first, so with both bits set the link counts as connected; with
                // neither set the state is unchanged.
                break;
            }
        }
    }


    /**
     * Activity state.
     */
    private boolean _connected = false;
}
