/*
 * Reports the result of creating a new group as new_group_summary, holding the chosen action on
 * one shared instance between setAction and saveEvent.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class NewGroupSummary {
    private String _action;

    private static NewGroupSummary _instance;

    private NewGroupSummary() {
        resetFlags();
    }

    public static NewGroupSummary instance() {
        if (_instance == null) {
            _instance = new NewGroupSummary();
        }

        return _instance;
    }

    private void resetFlags() {
        // Stays "Cancel" unless setAction is called, so a save without setAction reports "Cancel".
        _action = "Cancel";
    }

    public void saveEvent(int inviteCount) {
        Bundle b = new Bundle();
        b.putInt("invite_count", inviteCount);
        b.putString("action", _action);
        FirebaseAnalyticsManager.instance().logEvent("new_group_summary", b);
        resetFlags();
    }

    public void setAction(String action) {
        _action = action;
    }

}
