package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.lite.GInviteLite;
import com.briroto.android.lite.GTicketLite;

/** Private interface of a lite ticket wrapping a full ticket. */
interface GTicketLitePrivate extends GTicketLite, GConverter<GInvite, GInviteLite>
{
    /**
     * Gives access to the full ticket behind this lite view.
     */
    GTicket getTicket();
}
