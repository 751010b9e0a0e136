/*
 * Counts actions on the group details screen and reports them as one "Group details Summary"
 * event. Callers increment counters on the shared instance while the screen is open.
 * saveGroupDetailsSummaryEvent() adds the member and active counts it is given, posts everything
 * and zeroes the counters.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsGroupDetailsSummaryEvent extends LocalyticsEvent{

    // Public interface

    public static LocalyticsGroupDetailsSummaryEvent instance() {
        if (null == _instance) {
            _instance = new LocalyticsGroupDetailsSummaryEvent();
        }
        return _instance;
    }

    /**
     * memberCount and activeCount describe the group at save time; every other value counts
     * actions since the last reset.
     */
    public void saveGroupDetailsSummaryEvent(int memberCount, int activeCount) {
        Map<String, String> values = new HashMap<>();
        values.put("Num members", String.valueOf(memberCount));
        values.put("Nav to map", String.valueOf(_navToMapCount));
        values.put("Add invite", String.valueOf(_addInviteCount));
        // The "Share button" key holds _shareCount, and "Modify button" holds _modifyCount.
        values.put("Share button", String.valueOf(_shareCount));
        values.put("Modify button", String.valueOf(_modifyCount));
        values.put("Request button", String.valueOf(_requestCount));
        values.put("+15", String.valueOf(_plus15Count));
        // The "Modify" key holds the edit-group counter, not _modifyCount.
        values.put("Modify", String.valueOf(_editGroupCount));
        values.put("Stop sharing", String.valueOf(_stopSharingCount));
        // The "Share" key holds the activeCount argument, not any counter.
        values.put("Share", String.valueOf(activeCount));

        LocalyticsScreenEvent.instance().postEvent("Group details Summary", values);
        // Zeroing the counters here lets the next visit to the screen report only its own actions.
        resetFlags();
    }

    // Flag interface

    public void incrementNavToMapCount() { _navToMapCount += 1; }
    public void incrementAddInvite() { _addInviteCount += 1; }
    public void incrementShareCount() { _shareCount += 1; }
    public void incrementModifyCount() { _modifyCount += 1; }
    public void incrementRequestCount() { _requestCount += 1; }
    public void incrementPlus15Count() { _plus15Count += 1; }
    public void incrementEditGroupCount() { _editGroupCount += 1; }
    public void incrementStopSharingCount() { _stopSharingCount += 1;}

    // Private methods

    private LocalyticsGroupDetailsSummaryEvent() {
        resetFlags();
    }

    private void resetFlags() {
        _navToMapCount = 0;
        _addInviteCount = 0;
        _shareCount = 0;
        _modifyCount = 0;
        _requestCount = 0;
        _plus15Count = 0;
        _editGroupCount = 0;
        _stopSharingCount = 0;
    }

    // Private data

    private static LocalyticsGroupDetailsSummaryEvent _instance;

    private int _navToMapCount;
    private int _addInviteCount;
    private int _shareCount;
    private int _modifyCount;
    private int _requestCount;
    private int _plus15Count;
    private int _editGroupCount;
    private int _stopSharingCount;
}
