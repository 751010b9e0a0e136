/*
 * Records the action chosen from the floating menu and its scope, and posts them as one "G Menu
 * Summary" event. Callers set the action and scope on the shared instance, and
 * saveFabSummaryEvent() posts them and resets them to their defaults.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsFabSummary extends LocalyticsEvent {
    private String _scope;
    private String _action;

    // Public interface

    public static LocalyticsFabSummary instance() {
        if (null == _instance) {
            _instance = new LocalyticsFabSummary();
        }
        return _instance;
    }

    public void saveFabSummaryEvent() {
        Map<String, String> values = new HashMap<>();

        values.put("Action", _action);
        values.put("Scope", _scope);
        LocalyticsScreenEvent.instance().postEvent("G Menu Summary", values);
        resetFlags();
    }
    // Flag interface

    public void setAction(String action) { _action = action; }
    public void setScope(String scope) { _scope = scope; }

    // Private methods

    private LocalyticsFabSummary() {
        resetFlags();
    }

    private void resetFlags() {
        // With no setAction() call since the last save, the event reports "None"; the scope
        // defaults to null.
        _action = "None";
        _scope = null;
    }

    // Private data

    private static LocalyticsFabSummary _instance;
}
