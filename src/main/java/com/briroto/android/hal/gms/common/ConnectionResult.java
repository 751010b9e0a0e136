package com.briroto.android.hal.gms.common;

/**
 * Wraps the Play services connection result passed to OnConnectionFailedListener.
 */
public class ConnectionResult
{
    public ConnectionResult(Object delegate)
    {
        _delegate = delegate;
    }

    public int getErrorCode()
    {
        try
        {
            return (Integer)_delegate.getClass().getMethod("getErrorCode").invoke(_delegate);
        }
        catch (Throwable e)
        {
            return -1;
        }
    }

    private final Object _delegate;
}
