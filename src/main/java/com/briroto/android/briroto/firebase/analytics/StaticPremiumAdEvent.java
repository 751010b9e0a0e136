package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

/**
 * Logs the premium blog ad events with no parameters. Any exception from building or logging is
 * swallowed, so callers never see a failure.
 */
public class StaticPremiumAdEvent
{
    private static final String SHOWN_EVENT_NAME = "premium_blog_ad_shown";
    private static final String TAPPED_EVENT_NAME = "premium_blog_ad_tapped";

    public static void saveShownEvent()
    {
        try
        {
            Bundle bundle = new Bundle();
            FirebaseAnalyticsManager.instance().logEvent(SHOWN_EVENT_NAME, bundle);
        }
        catch (Exception e)
        {
            // fail silently if there was some problem sending the log event
        }

    }

    public static void saveTappedEvent()
    {
        try
        {
            Bundle bundle = new Bundle();
            FirebaseAnalyticsManager.instance().logEvent(TAPPED_EVENT_NAME, bundle);
        }
        catch (Exception e)
        {
            // fail silently if there was some problem sending the log event
        }
    }
}
