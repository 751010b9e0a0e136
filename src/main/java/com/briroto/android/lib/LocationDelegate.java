/*
 * Adapts server callbacks to a PeriodicLocationProvider: responses are ignored, a reset makes the
 * provider poll, and location changes pass straight through.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;

public final class LocationDelegate implements ServerCallback
{
    @Override
    public final void onResponse(String className, GPrimitive response, boolean success) {}

    @Override
    public final void onReset()
    {
        m_delegate.poll();
    }

    @Override
    public final void locationChanged(GLocation location)
    {
        m_delegate.locationChanged(location);
    }

    public PeriodicLocationProvider m_delegate;
}
