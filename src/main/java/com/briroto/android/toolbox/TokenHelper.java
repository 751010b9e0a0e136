package com.briroto.android.toolbox;

/**
 * Access token helpers; TokenAcquisitionListener reports to a GTokenListener.
 */
public final class TokenHelper
{
    public interface GTokenListener
    {
        void tokenAcquired(String token);

        void failedToAcquireToken();
    }
}
