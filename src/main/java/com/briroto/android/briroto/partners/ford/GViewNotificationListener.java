package com.briroto.android.briroto.partners.ford;

import com.briroto.android.api.GInvite;

/**
 * Told by ViewNotificationHelper when an invite of a watched ticket is viewed for the first time.
 */
public interface GViewNotificationListener
{
    void firstView(GInvite invite);
}
