/*
 * Posts a new-group summary with the invite count and the action last passed to setAction, which
 * is held in a lazily created shared instance. The action defaults to "Cancel" and is reset to it
 * after each post. A summary saved with no setAction call since the previous one therefore reports
 * "Cancel".
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsNewGroupSummary extends LocalyticsEvent
{
    private static LocalyticsNewGroupSummary _instance;
    private String _action;


    public static LocalyticsNewGroupSummary instance()
    {
        if (null == _instance)
        {
            _instance = new LocalyticsNewGroupSummary();
        }

        return _instance;
    }

    private LocalyticsNewGroupSummary()
    {
        resetFlags();
    }

    public void saveNewGroupSummaryEvent(int inviteCount)
    {
        Map<String, String> event = new HashMap<>();
        event.put("Invites", String.valueOf(inviteCount));
        event.put("Action", _action);
        LocalyticsScreenEvent.instance().postEvent("New Group Summary", event);
        resetFlags();
    }

    private void resetFlags()
    {
        _action = "Cancel";
    }

    public void setAction(String action)
    {
        _action = action;
    }
}
