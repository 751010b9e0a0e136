package com.briroto.android.map;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;

/**
 * Decides which ticket represents a user on a layer.
 */
public interface GTicketLookup extends GCommon
{
    GTicket getCorrectTicketForUser(GUser user);
}
