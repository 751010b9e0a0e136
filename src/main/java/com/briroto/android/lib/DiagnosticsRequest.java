/*
 * Sends diagnostics data for tickets through the ticket-append endpoint base, addressing the
 * diagnostics path and naming the tickets in the query string.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class DiagnosticsRequest extends TicketAppendDataEndpoint
{
    public DiagnosticsRequest(GBrirotoPrivate briroto,
                              String parameters,
                              GPrimitive diagnostics)
    {
        // Initialize parent
        super(briroto, parameters, diagnostics);
    }

    @Override
    public int shouldAdd(GApiEndpoint existingCommand)
    {
        // Returns 0 for any existing command.
        return 0;
    }

    /**
     * Appends ?ids= and the ids only when the ids string is non-empty, and returns whether a query
     * was added. For example, ids abc gives tickets/append_diagnostics?ids=abc and true.
     */
    @Override
    public boolean url(StringBuilder out)
    {
        out.append("tickets/append_diagnostics");
        boolean hasParameters = !Helpers.isEmpty(this.m_ticketIds);
        if (hasParameters)
        {
            out.append("?ids=");
            out.append(this.m_ticketIds);
        }
        return hasParameters;
    }
}
