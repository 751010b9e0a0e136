/*
 * Provides an account provider that does nothing: the listener is ignored, create always returns
 * false, and cancel has no effect.
 */
package com.briroto.android.lib;

public final class NullAccountProvider implements GAccountProvider
{
    @Override
    public final void setAccountListener(GAccountImportListener listener)
    {
    }

    @Override
    public final boolean create(String service)
    {
        return false;
    }

    @Override
    public final void cancel()
    {
    }
}
