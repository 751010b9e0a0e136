/*
 * Records which action was taken from a menu, and in what scope, and logs both as g_menu_summary
 * from one shared instance.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class GButtonSummaryEvent {
    private String _action;

    private String _scope;

    private static GButtonSummaryEvent _instance;

    private GButtonSummaryEvent() {
        resetFlags();
    }

    public static GButtonSummaryEvent instance() {
        if (_instance == null) {
            _instance = new GButtonSummaryEvent();
        }

        return _instance;
    }

    private void resetFlags() {
        // "None" is reported when saveEvent runs without setAction, and the scope falls back to
        // null; both defaults return after every save.
        _action = "None";
        _scope = null;
    }

    public void saveEvent() {
        Bundle b = new Bundle();
        b.putString("action", _action);
        b.putString("scope", _scope);
        FirebaseAnalyticsManager.instance().logEvent("g_menu_summary", b);
        resetFlags();
    }

    public void setAction(String action) {
        _action = action;
    }

    public void setScope(String scope) {
        _scope = scope;
    }

}
