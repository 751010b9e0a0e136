/*
 * Reports how a group request popup was closed, with the chosen action and the member counts, as
 * group_request_popup from one shared instance.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class GroupRequestPopupEvent {
    private String _action;

    private static GroupRequestPopupEvent _instance;

    private GroupRequestPopupEvent() {
        resetFlags();
    }

    public static GroupRequestPopupEvent instance() {
        if (_instance == null) {
            _instance = new GroupRequestPopupEvent();
        }

        return _instance;
    }

    private void resetFlags() {
        // Defaults to "Cancel", so a save with no setAction since the last save records the popup
        // as cancelled.
        _action = "Cancel";
    }

    public void saveGroupRequestPopupEvent(int groupMems, int groupMemsSelected) {
        Bundle b = new Bundle();
        b.putString("action", _action);
        b.putInt("selected_count", groupMemsSelected);
        b.putInt("member_count", groupMems);
        FirebaseAnalyticsManager.instance().logEvent("group_request_popup", b);
        resetFlags();
    }

    public void setAction(String action) {
        _action = action;
    }

}
