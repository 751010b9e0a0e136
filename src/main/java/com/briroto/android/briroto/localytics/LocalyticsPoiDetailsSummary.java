/*
 * Records three yes/no facts about a place-details view in a lazily created shared instance:
 * whether it is a group place, whether it was saved and whether it was deleted. saveEvent posts
 * them as one "Poi Details Summary" event.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsPoiDetailsSummary extends LocalyticsEvent
{
    private static LocalyticsPoiDetailsSummary _instance;
    private boolean _isGroup;
    private boolean _poiSaved;
    private boolean _poiDeleted;

    public static LocalyticsPoiDetailsSummary instance()
    {
        if (null == _instance)
            _instance = new LocalyticsPoiDetailsSummary();
        return _instance;
    }

    private LocalyticsPoiDetailsSummary()
    {
        resetFlags();
    }

    public void saveEvent()
    {
        Map<String, String> event = new HashMap<>();
        event.put("is group", yesNo(_isGroup));
        event.put("poi saved", yesNo(_poiSaved));
        event.put("poi deleted", yesNo(_poiDeleted));

        LocalyticsScreenEvent.instance().postEvent("Poi Details Summary", event);
        // All three flags clear after the post, so a flag from one details view is never carried
        // to the next. Any flag not set since the last save is posted through yesNo with false.
        resetFlags();
    }

    private void resetFlags()
    {
        _poiSaved = false;
        _poiDeleted = false;
        _isGroup = false;
    }

    public void setIsGroup(boolean isGroup)
    {
        _isGroup = isGroup;
    }

    public void setPoiSaved(boolean poiSaved)
    {
        _poiSaved = poiSaved;
    }

    public void setPoiDeleted(boolean poiDeleted)
    {
        _poiDeleted = poiDeleted;
    }
}
