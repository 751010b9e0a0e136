/*
 * Keeps running tap counts for a beacon screen in one shared instance and sends them as a
 * beacon_summary event. Callers increment counters and set the scope while the screen is in use,
 * then call saveEvent. It logs the totals with the caller's active count and resets everything, so
 * each event covers only the taps since the previous save.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class BeaconSummaryEvent {

    private int _startSharingCount;
    private int _stopSharingCount;
    private int _plus15Count;
    private int _modifyCount;
    private int _historyCount;
    private String _scope;

    /**
     * Created on the first instance() call; every caller shares its counters.
     */
    private static BeaconSummaryEvent _instance;

    private BeaconSummaryEvent() {
        resetFlags();
    }

    public static BeaconSummaryEvent instance() {
        if (_instance == null) {
            _instance = new BeaconSummaryEvent();
        }

        return _instance;
    }

    private void resetFlags() {
        _plus15Count = 0;
        _modifyCount = 0;
        _startSharingCount = 0;
        _stopSharingCount = 0;
        _historyCount = 0;
        _scope = "";
    }

    public void incrementHistoryCount() {
        _historyCount++;
    }

    public void incrementModifyCount() {
        _modifyCount++;
    }

    public void incrementPlus15Count() {
        _plus15Count++;
    }

    public void incrementShareCount() {
        _startSharingCount++;
    }

    public void incrementStopSharingCount() {
        _stopSharingCount++;
    }

    /**
     * activeCount comes from the caller and is not stored; the counters are cleared after logging,
     * so a second call right away reports zeros.
     */
    public void saveEvent(int activeCount) {
        Bundle b = new Bundle();
        b.putInt("plus_15_tap_count", _plus15Count);
        b.putInt("modify_tap_count", _modifyCount);
        b.putInt("history_tap_count", _historyCount);
        b.putInt("start_sharing_tap_count", _startSharingCount);
        b.putInt("stop_sharing_tap_count", _stopSharingCount);
        b.putInt("active_count", activeCount);
        b.putString("scope", _scope);
        FirebaseAnalyticsManager.instance().logEvent("beacon_summary", b);
        resetFlags();
    }

    public void setScope(String scope) {
        _scope = scope;
    }
}
