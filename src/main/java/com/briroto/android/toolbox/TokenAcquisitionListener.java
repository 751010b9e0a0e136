package com.briroto.android.toolbox;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;

/**
* The callback that gets triggered with the results of a token
* acquisition attempt.
*/
public final class TokenAcquisitionListener implements GEventListener
{
    /**
    * Handle events fired by Briroto.
    */
    @Override
    public final void eventsOccurred(final GBriroto briroto, final int type, final int code, final Object extra)
    {
        // Briroto state event
        if (1 == type)
        {
            // Access token is available
            if ((code & 4) != 0)
            {
                // tokenListener is dereferenced without a null check, so it must be assigned
                // before the first state event arrives.
                tokenListener.tokenAcquired(briroto.getAccessToken());
                briroto.removeListener(this);
            }
            // Token acquisition failed
            else if ((code & 0x80) != 0)
            {
                // On failure the listener stays registered, so a later state event can still
                // report a token.
                tokenListener.failedToAcquireToken();
            }
        }
    }

    /**
    * The listener notified with the result of the acquisition attempt.
    */
    public TokenHelper.GTokenListener tokenListener;
}
