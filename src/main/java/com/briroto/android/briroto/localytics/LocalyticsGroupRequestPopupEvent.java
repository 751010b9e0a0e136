/*
 * Builds and posts the analytics event for the group request popup. The event holds the chosen
 * action and the counts of selectable and selected members. A lazily created shared instance keeps
 * the action between setAction and saveGroupRequestPopupEvent.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsGroupRequestPopupEvent extends LocalyticsEvent
{
    private static LocalyticsGroupRequestPopupEvent _instance;
    private String _action;

    public static LocalyticsGroupRequestPopupEvent instance()
    {
        if (null == _instance)
        {
            _instance = new LocalyticsGroupRequestPopupEvent();
        }
        return _instance;
    }

    private LocalyticsGroupRequestPopupEvent()
    {
        resetFlags();
    }

    public void saveGroupRequestPopupEvent(int membersSelectable, int membersSelected)
    {
        Map<String, String> event = new HashMap<>();
        event.put("Action", _action);
        event.put("Selected", String.valueOf(membersSelected));
        event.put("Members selectable", String.valueOf(membersSelectable));

        LocalyticsScreenEvent.instance().postEvent("Group Request Popup", event);
        // The action goes back to "Cancel" after each post, so a popup closed with no setAction
        // call reports "Cancel".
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
