/*
 * Same append request as DataAppend but sent to tickets/append_diagnostics; body serialization,
 * the ticket-id query and result checking are inherited, and it is built without an index.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class DiagnosticsAppend extends DataAppend
{
    //  PUBLIC
    public DiagnosticsAppend(GBrirotoPrivate briroto, String ticketId, GPrimitive properties)
    {
        super(briroto, ticketId, properties);
    }


    //--------------------------------------------------------------------------
    // ApiEndpointBasic Interface
    //--------------------------------------------------------------------------

    public int shouldAdd(GApiEndpoint endpointApi)
    {
        // Returns 0 for every candidate, unlike DataAppend, which can return 3 for an append on
        // the same ticket.
        return 0;
    }

    public boolean url(StringBuilder url)
    {
        url.append("tickets/append_diagnostics");

        // Add in ticket IDs to append data to if we have them
        boolean hasTicketIds = !Helpers.isEmpty(_ticketId);
        if (hasTicketIds)
        {
            url.append("?ids=");
            url.append(_ticketId);
        }

        return hasTicketIds;
    }
}
