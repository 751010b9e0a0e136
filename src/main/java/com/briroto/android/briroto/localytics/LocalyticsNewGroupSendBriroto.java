/*
 * Posts a one-off analytics event that carries only the given action. No state is kept, so each
 * call stands alone.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsNewGroupSendBriroto
{
    public static void saveNewGroupSendBrirotoEvent(String action)
    {
        Map<String, String> event = new HashMap<>();
        event.put("Action", action);
        LocalyticsScreenEvent.instance().postEvent("New Group Send Briroto", event);
    }
}
