package com.briroto.android.lib;

import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.core.GPrimitive;

/**
 * Handoff tied to one provider. Retries continue only while that same provider is current and
 * enabled.
 */
class ProviderHandoff extends TicketHandoff
{
    public ProviderHandoff(GBrirotoPrivate briroto, GTicketPrivate ticket, String profile, GPrimitive data, String providerId)
    {
        super(briroto, ticket, profile, data);
        _providerId = providerId;
    }

    /**
     * before and failures are not used. Retries stop once Briroto is not started, there is no
     * provider, or the current provider has a different id.
     */
    @Override
    public boolean shouldRetry(boolean before, int failures)
    {
        //  Are we still running?
        do
        {
            if (!_briroto.isStarted())
                break;

            GHandoffProvider p = _briroto.getHandoffManager().getHandoffProvider();
            if (p == null)
                break;

            String providerId = p.getProviderId();
            if (!providerId.equals(_providerId))
                break;

            return p.isEnabled();
        }
        while (false);

        return false;
    }

    private String _providerId;
}
