/*
 * Counts user actions on the viewers screen and reports them as one "Viewers Summary" event.
 * Callers increment counters and set the scope on the shared instance while the screen is used.
 * Then saveBeaconSummaryEvent() posts the counts together with the active count it is given, and
 * resets everything to zero.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsBeaconSummaryEvent extends LocalyticsEvent {

    // Public interface

    public static LocalyticsBeaconSummaryEvent instance() {
        if (null == _instance) {
            _instance = new LocalyticsBeaconSummaryEvent();
        }
        return _instance;
    }

    /**
     * Counts cover the period since the previous save or since the instance was created;
     * activeCount is supplied by the caller and not stored.
     */
    public void saveBeaconSummaryEvent(int activeCount) {
        Map<String, String> values = new HashMap<>();
        values.put("+15", String.valueOf(_plus15Count));
        values.put("Modify", String.valueOf(_modifyCount));
        values.put("History", String.valueOf(_historyCount));
        values.put("Start sharing", String.valueOf(_startSharingCount));
        values.put("Stop sharing", String.valueOf(_stopSharingCount));
        values.put("Active", String.valueOf(activeCount));
        values.put("Scope", _scope);
        LocalyticsScreenEvent.instance().postEvent("Viewers Summary", values);
        // Resetting after posting makes each report cover only the actions taken since the last
        // one.
        resetFlags();
    }

    // Flag interface

    public void incrementPlus15Count() { _plus15Count += 1; }
    public void incrementHistoryCount() { _historyCount += 1; }
    public void incrementModifyCount() { _modifyCount += 1; }
    public void incrementShareCount() { _startSharingCount += 1; }
    public void incrementStopSharingCount() { _stopSharingCount += 1; }
    public void setScope(String scope) { _scope = scope; }

    // Private methods

    private LocalyticsBeaconSummaryEvent() {
        resetFlags();
    }

    private void resetFlags() {
        _plus15Count = 0;
        _modifyCount = 0;
        _startSharingCount = 0;
        _stopSharingCount = 0;
        _historyCount = 0;
        // Scope goes back to an empty string, not null, so an unset scope is posted as "".
        _scope = "";
    }

    // Private data

    private static LocalyticsBeaconSummaryEvent _instance;

    private int _plus15Count;
    private int _modifyCount;
    private int _startSharingCount;
    private int _stopSharingCount;
    private int _historyCount;
    private String _scope;
}
