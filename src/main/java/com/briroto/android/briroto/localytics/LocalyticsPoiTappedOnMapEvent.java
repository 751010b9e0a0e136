/*
 * Records which options applied when a place was tapped on the map (group, share, request, cancel)
 * as booleans in a lazily created shared instance. saveEvent posts them as yes/no strings in one
 * "Poi tapped on map" event, then clears all four. Each tap therefore starts with every flag
 * false.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsPoiTappedOnMapEvent extends LocalyticsEvent
{
    private static LocalyticsPoiTappedOnMapEvent _instance;
    private boolean _isGroup;
    private boolean _isShare;
    private boolean _isRequest;
    private boolean _isCancel;

    public static LocalyticsPoiTappedOnMapEvent instance()
    {
        if (null == _instance)
            _instance = new LocalyticsPoiTappedOnMapEvent();
        return _instance;
    }

    private LocalyticsPoiTappedOnMapEvent()
    {
        resetFlags();
    }

    public void saveEvent()
    {
        Map<String, String> event = new HashMap<>();
        // The four flags are independent: nothing here stops several being true at once, and
        // whatever combination was set is reported.
        event.put("Group", yesNo(_isGroup));
        event.put("Share", yesNo(_isShare));
        event.put("Request", yesNo(_isRequest));
        event.put("Cancel", yesNo(_isCancel));

        LocalyticsScreenEvent.instance().postEvent("Poi tapped on map", event);
        resetFlags();
    }

    private void resetFlags()
    {
        _isGroup = false;
        _isShare = false;
        _isRequest = false;
        _isCancel = false;
    }

    public void setIsGroup(boolean isGroup)
    {
        _isGroup = isGroup;
    }

    public void setShare(boolean isShare)
    {
        _isShare = isShare;
    }

    public void setRequest(boolean isRequest)
    {
        _isRequest = isRequest;
    }

    public void setCancel(boolean isCancel)
    {
        _isCancel = isCancel;
    }
}
