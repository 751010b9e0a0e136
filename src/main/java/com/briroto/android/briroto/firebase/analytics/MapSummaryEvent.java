/*
 * Counts lock, layers and user-select taps on a map in one shared instance, tags them with a scope
 * and logs them as map_summary.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class MapSummaryEvent {
    private int _lockCount;
    private int _layersCount;
    private int _userSelectCount;

    private String _scope;

    private static MapSummaryEvent _instance;

    private MapSummaryEvent() {
        resetFlags();
    }

    public static MapSummaryEvent instance() {
        if (_instance == null) {
            _instance = new MapSummaryEvent();
        }

        return _instance;
    }

    private void resetFlags() {
        // The scope is cleared along with the counters, so each session must call setScope again
        // or its event carries a null scope.
        _scope = null;
        _lockCount = 0;
        _layersCount = 0;
        _userSelectCount = 0;
    }

    public void incrementLayersCount() {
        _layersCount++;
    }

    public void incrementLockCount() {
        _lockCount++;
    }

    public void incrementUserSelectCount() {
        _userSelectCount++;
    }

    public void saveEvent() {
        Bundle b = new Bundle();
        b.putInt("lock_tap_count", _lockCount);
        b.putInt("layers_tap_count", _layersCount);
        b.putInt("user_select_count", _userSelectCount);
        b.putString("scope", _scope);
        FirebaseAnalyticsManager.instance().logEvent("map_summary", b);
        // Clearing after logging keeps one session's taps out of the next event.
        resetFlags();
    }

    public void setScope(String scope) {
        _scope = scope;
    }

}
