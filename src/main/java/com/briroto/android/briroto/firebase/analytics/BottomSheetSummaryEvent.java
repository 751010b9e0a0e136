/*
 * Collects interaction counts for a bottom sheet in one shared instance and sends them as a
 * bottom_sheet_summary event. Each increment method adds one to one counter, and setScope tags the
 * session. saveEvent combines the counters with three totals from the caller, then clears all
 * state. The expected order is increments and setScope during the session, then one saveEvent to
 * close it.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class BottomSheetSummaryEvent {
    private int _plus15Count;
    private int _pullUpCount;
    private int _modifyCount;
    private int _removeUserCount;
    private int _routeToDestinationCount;
    private int _routeToUserCount;
    private int _streetViewCount;
    private int _shareCount;
    private int _requestCount;
    private int _stopSharingCount;
    private int _sidewaysSwipeCount;

    /**
     * Reset to null, not to a default string, so a save without setScope sends a null scope.
     */
    private String _scope;

    private static BottomSheetSummaryEvent _instance;

    private BottomSheetSummaryEvent() {
        resetFlags();
    }

    public static BottomSheetSummaryEvent instance() {
        if (_instance == null) {
            _instance = new BottomSheetSummaryEvent();
        }

        return _instance;
    }

    /**
     * Zeroes every counter and clears the scope. It runs at construction and after each save, so a
     * counter incremented three times before a save reads 3 in that event and 0 afterwards.
     */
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
        _scope = null;
    }

    public void incrementModifyCount() {
        _modifyCount++;
    }

    public void incrementPlus15Count() {
        _plus15Count++;
    }

    public void incrementPullUpCount() {
        _pullUpCount++;
    }

    public void incrementRemoveUserCount() {
        _removeUserCount++;
    }

    public void incrementRequestCount() {
        _requestCount++;
    }

    public void incrementRouteToDestinationCount() {
        _routeToDestinationCount++;
    }

    public void incrementRouteToUserCount() {
        _routeToUserCount++;
    }

    public void incrementShareCount() {
        _shareCount++;
    }

    public void incrementSidewaysSwipeCount() {
        _sidewaysSwipeCount++;
    }

    public void incrementStopSharingCount() {
        _stopSharingCount++;
    }

    public void incrementStreetViewCount() {
        _streetViewCount++;
    }

    /**
     * itemsCount, activeCount and destinationCount describe the sheet at save time and pass
     * through unchanged; only the eleven counters and the scope come from stored state.
     */
    public void saveEvent(int itemsCount, int activeCount, int destinationCount) {
        Bundle b = new Bundle();
        b.putInt("plus_15_count", _plus15Count);
        b.putInt("active_count", activeCount);
        b.putInt("destination_count", destinationCount);
        b.putInt("modify_count", _modifyCount);
        b.putInt("remove_user_count", _removeUserCount);
        b.putInt("route_to_dest_count", _routeToDestinationCount);
        b.putInt("route_to_user_count", _routeToUserCount);
        b.putInt("street_view_count", _streetViewCount);
        b.putInt("share_count", _shareCount);
        b.putInt("request_count", _requestCount);
        b.putInt("stop_sharing_count", _stopSharingCount);
        b.putInt("sideways_swipe_count", _sidewaysSwipeCount);
        b.putInt("pull_up_count", _pullUpCount);
        b.putInt("number_of_items", itemsCount);
        b.putString("scope", _scope);
        FirebaseAnalyticsManager.instance().logEvent("bottom_sheet_summary", b);
        resetFlags();
    }

    public void setScope(String scope) {
        _scope = scope;
    }
}
