/*
 * Counts route-to actions during a send in a lazily created shared instance. saveSendProgressEvent
 * posts that count with whether a destination was given as one "Send Progress" event, then zeroes
 * the count.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsSendProgressEvent extends LocalyticsEvent
{
    private static LocalyticsSendProgressEvent _instance;
    private int _routeToCount;

    public static LocalyticsSendProgressEvent instance()
    {
        if (null == _instance)
            _instance = new LocalyticsSendProgressEvent();
        return _instance;
    }

    private LocalyticsSendProgressEvent()
    {
        resetFlags();
    }

    public void saveSendProgressEvent(boolean hasDestination)
    {
        Map<String, String> event = new HashMap<>();
        event.put("Has destination", yesNo(hasDestination));
        event.put("Route to", getBucketedCount(_routeToCount));

        LocalyticsScreenEvent.instance().postEvent("Send Progress", event);
        resetFlags();
    }

    private void resetFlags()
    {
        _routeToCount = 0;
    }

    public void incrementRouteTo()
    {
        _routeToCount++;
    }

    /**
     * A negative value becomes 0, 0 to 3 are sent as digits, and anything from 4 up (for example
     * 9) becomes "4+".
     */
    private static String getBucketedCount(int count)
    {
        final int MAX_BUCKET_COUNT = 4;

        count = count < 0 ? 0 : count;

        return count < MAX_BUCKET_COUNT ? String.valueOf(count) : MAX_BUCKET_COUNT + "+";
    }
}
