/*
 * Handoff provider for tickets; it supplies only the provider name and id from HandoffConstants
 * and inherits everything else.
 */
package com.briroto.android.lib;

class TicketHandoffService extends ForceableHandoffProvider implements GTicketHandoffService
{
    public TicketHandoffService()
    {
    }

    @Override
    public String getProviderName()
    {
        return HandoffConstants.TICKET_HANDOFF_PROVIDER();
    }

    @Override
    public String getProviderId()
    {
        return HandoffConstants.TICKET_HANDOFF_PROVIDER_ID();
    }
}
