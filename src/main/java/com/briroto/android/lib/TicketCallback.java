/*
 * Callback with one method, onTicket, that receives a GTicket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;

public interface TicketCallback
    extends GCommon
{
    public void onTicket(GTicket ticket);
}
