/*
 * Gathers map-screen interaction counts (lock, layers, user select) and a scope string in a lazily
 * created shared instance. saveMapSummaryEvent posts them as one "Map Summary" event, then clears
 * every field.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsMapSummaryEvent extends LocalyticsEvent
{
    private static LocalyticsMapSummaryEvent _instance;
    private String _scope;
    private int _lockCount;
    private int _layersCount;
    private int _userSelectCount;

    public static LocalyticsMapSummaryEvent instance()
    {
        if (null == _instance)
            _instance = new LocalyticsMapSummaryEvent();
        return _instance;
    }

    private LocalyticsMapSummaryEvent()
    {
        resetFlags();
    }

    public void saveMapSummaryEvent()
    {
        Map<String, String> event = new HashMap<>();

        event.put("Lock", String.valueOf(_lockCount));
        event.put("Layers", String.valueOf(_layersCount));
        event.put("User select", String.valueOf(_userSelectCount));
        // The scope stays null unless setScope was called since the last save, so it can be posted
        // as a null value.
        event.put("Scope", _scope);

        LocalyticsScreenEvent.instance().postEvent("Map Summary", event);
        // Clearing here keeps one map visit's counts and scope out of the next summary.
        resetFlags();
    }

    private void resetFlags()
    {
        _scope = null;
        _lockCount = 0;
        _layersCount = 0;
        _userSelectCount = 0;
    }

    public void setScope(String scope)
    {
        _scope = scope;
    }

    public void incrementLockCount()
    {
        _lockCount++;
    }

    public void incrementLayersCount()
    {
        _layersCount++;
    }

    public void incrementUserSelectCount()
    {
        _userSelectCount++;
    }
}
