/*
 * Listens for chat events and, when one names the chat room of the current customer pickup, asks
 * the pickup manager to spread it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCustomerPickup;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.Helpers;

//! @brief ChatEventListener class
//!
//! This listener spreads chat events for the current customer pickup.
public final class ChatEventListener implements GEventListener
{
    public GBrirotoPrivate briroto;

    @Override
    public final void eventsOccurred(GBriroto briroto, int type, int code, Object si)
    {
        // Only event type 31 passes, and only with at least one bit of 0x15 set in code; for
        // example code 4 passes and code 2 does not. For these events the payload is read as the
        // chat room name.
        if ((31 == type) && (0 != (code & 0x15)))
        {
            String chatRoomName = (String)si;
            GCustomerPickupManagerPrivate pickupManager = this.briroto.getCustomerPickupManagerPrivate();
            GCustomerPickup currentPickup = pickupManager.getCurrentPickup();
            // When there is no current pickup, nothing is spread.
            if ((null != currentPickup) && (Helpers.safeEquals(chatRoomName, currentPickup.getChatRoomId())))
            {
                pickupManager.spreadChatEvent();
            }
        }
    }
}
