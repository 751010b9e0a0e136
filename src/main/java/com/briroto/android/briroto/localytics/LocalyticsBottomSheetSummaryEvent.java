/*
 * Gathers per-action counts on the bottom sheet and reports them as one "Bottom Sheet Summary"
 * event. Callers bump counters and set the scope on the shared instance as the user works.
 * saveBottomSheetSummaryEvent() adds the three totals passed in, posts all the values and clears
 * the counters, so each event covers one stretch of use.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsBottomSheetSummaryEvent extends LocalyticsEvent {

    // Public interface

    public static LocalyticsBottomSheetSummaryEvent instance() {
        if (null == _instance) {
            _instance = new LocalyticsBottomSheetSummaryEvent();
        }
        return _instance;
    }

    /**
     * itemCount, activeCount and destinationCount describe the sheet at save time and are posted
     * as given. Every other number is a counter built up since the last reset.
     */
    public void saveBottomSheetSummaryEvent(int itemCount, int activeCount, int destinationCount) {
        Map<String, String> values = new HashMap<>();
        values.put("+15", String.valueOf(_plus15Count));
        values.put("Active", String.valueOf(activeCount));
        values.put("Has destination", String.valueOf(destinationCount));
        values.put("Modify", String.valueOf(_modifyCount));
        values.put("Remove user", String.valueOf(_removeUserCount));
        values.put("Route to destination", String.valueOf(_routeToDestinationCount));
        values.put("Route to user", String.valueOf(_routeToUserCount));
        values.put("Street view", String.valueOf(_streetViewCount));
        values.put("Share", String.valueOf(_shareCount));
        values.put("Request", String.valueOf(_requestCount));
        values.put("Stop sharing", String.valueOf(_stopSharingCount));
        values.put("Sideways swipe", String.valueOf(_sidewaysSwipeCount));
        values.put("Pull up", String.valueOf(_pullUpCount));
        values.put("Number of items", String.valueOf(itemCount));
        // If setScope() was not called since the last save, the scope is null here, because
        // resetFlags() sets it to null.
        values.put("Scope", _scope);
        LocalyticsScreenEvent.instance().postEvent("Bottom Sheet Summary", values);
        // Clears the counters and scope so the next summary starts from zero.
        resetFlags();
    }

    // Flag interface

    public void incrementPlus15Count() { _plus15Count += 1; }
    public void incrementModifyCount() { _modifyCount += 1; }
    public void incrementRemoveUserCount() { _removeUserCount += 1; }
    public void incrementRouteToDestinationCount() { _routeToDestinationCount += 1; }
    public void incrementRouteToUserCount() { _routeToUserCount += 1; }
    public void incrementStreetViewCount() { _streetViewCount += 1; }
    public void incrementShareCount() { _shareCount += 1; }
    public void incrementRequestCount() { _requestCount += 1; }
    public void incrementStopSharingCount() { _stopSharingCount += 1; }
    public void incrementSidewaysSwipeCount() { _sidewaysSwipeCount += 1; }
    public void incrementPullUpCount() { _pullUpCount += 1; }
    public void setScope(String scope) { _scope = scope; }

    // Private methods

    private LocalyticsBottomSheetSummaryEvent() {
        resetFlags();
    }

    private void resetFlags() {
        _plus15Count = 0;
        _modifyCount = 0;
        _removeUserCount = 0;
        _routeToDestinationCount = 0;
        _routeToUserCount = 0;
        _streetViewCount = 0;
        _shareCount = 0;
        _requestCount = 0;
        _stopSharingCount = 0;
        _sidewaysSwipeCount = 0;
        _pullUpCount = 0;
        // Unlike the viewers summary, which resets its scope to "", this resets the scope to null.
        _scope = null;
    }

    // Private data

    private static LocalyticsBottomSheetSummaryEvent _instance;

    private int _plus15Count;
    private int _modifyCount;
    private int _removeUserCount;
    private int _routeToDestinationCount;
    private int _routeToUserCount;
    private int _streetViewCount;
    private int _shareCount;
    private int _requestCount;
    private int _stopSharingCount;
    private int _sidewaysSwipeCount;
    private int _pullUpCount;
    private String _scope;
}
