/*
 * Extends the private handoff provider with a call that returns a provider name as a string.
 */
package com.briroto.android.lib;

interface GTicketHandoffService extends GHandoffProviderPrivate
{
    String getProviderName();
}
