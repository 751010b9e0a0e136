/*
 * Supplies one fixed provider identifier to the inherited handoff provider logic.
 */
package com.briroto.android.lib;

/**
 * Simple handoff.
 */
public class MojioProvider extends ForceableHandoffProvider
{
    public String getProviderId()
    {
        return HandoffConstants.MOJIO_PROVIDER_ID();
    }

    public String getSessionKey()
    {
        // Reuses the provider id constant, so both getters return the same string.
        return HandoffConstants.MOJIO_PROVIDER_ID();
    }
}
