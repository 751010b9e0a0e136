/*
 * Collects three yes/no facts about one visit to a point-of-interest details view and logs them as
 * a "poi_details_summary" event. The setters record the facts, and saveEvent() sends them through
 * the shared analytics manager, then sets all three back to false for the next visit.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class PoiDetailsSummary {
    private boolean _isGroup;
    private boolean _poiSaved;
    private boolean _poiDeleted;

    private PoiDetailsSummary() {
        resetFlags();
    }

    private static PoiDetailsSummary _instance;
    /**
     * Lazily built shared object, so every caller reads and writes the same flags.
     */
    public static PoiDetailsSummary instance() {
        if (_instance == null) {
            _instance = new PoiDetailsSummary();
        }
        return _instance;
    }

    private void resetFlags() {
        _poiSaved   = false;
        _poiDeleted = false;
        _isGroup    = false;
    }

    public void saveEvent() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_group", _isGroup);
        bundle.putBoolean("poi_saved", _poiSaved);
        bundle.putBoolean("poi_deleted", _poiDeleted);

        FirebaseAnalyticsManager.instance().logEvent("poi_details_summary", bundle);

        // Because the flags are cleared after each log, a flag that is not set again before the
        // next saveEvent() is reported as false.
        resetFlags();
    }

    public void setPoiDeleted(boolean poiDeleted) {
        _poiDeleted = poiDeleted;
    }

    public void setPoiSaved(boolean poiSaved) {
        _poiSaved = poiSaved;
    }

    public void setIsGroup(boolean isGroup) {
        _isGroup = isGroup;
    }
}
