/*
 * Extends handoff providers with a result callback taking an operation name, response and socket
 * flag.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public interface HandoffCallback extends GHandoffProviderPrivate
{
    public void handleResult(String operation, GPrimitive response, boolean isSocket);
}
