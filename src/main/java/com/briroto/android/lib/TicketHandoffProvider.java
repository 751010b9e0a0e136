/*
 * Forceable handoff provider whose provider id and session key both come from the ticket entries
 * in HandoffConstants.
 */
package com.briroto.android.lib;

public class TicketHandoffProvider extends ForceableHandoffProvider
{

    @Override
    public String getProviderId()
    {
        return HandoffConstants.TICKET_HANDOFF_PROVIDER_ID();
    }

    @Override
    public String getSessionKey()
    {
        return HandoffConstants.TICKET_HANDOFF_PROVIDER();
    }

}
