/*
 * Counts taps on a group details screen in one shared instance and sends them as
 * group_details_summary. Increment calls add up during a visit. saveEvent adds the caller's member
 * and active counts, logs the eight counters and zeroes them, so the next visit starts from zero.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class GroupDetailsSummaryEvent {
    private int _navToMapCount;
    private int _addInviteCount;
    private int _shareCount;
    private int _modifyCount;
    private int _requestCount;
    private int _plus15Count;
    private int _editGroupCount;
    private int _stopSharingCount;

    /**
     * Created on the first instance() call and never replaced, so the counters carry over from one
     * screen to the next until a save.
     */
    private static GroupDetailsSummaryEvent _instance;

    private GroupDetailsSummaryEvent() {
        resetFlags();
    }

    public static GroupDetailsSummaryEvent instance() {
        if (_instance == null) {
            _instance = new GroupDetailsSummaryEvent();
        }

        return _instance;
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

    public void incrementAddInvite() {
        _addInviteCount++;
    }

    public void incrementEditGroupCount() {
        _editGroupCount++;
    }

    public void incrementModifyCount() {
        _modifyCount++;
    }

    public void incrementNavToMapCount() {
        _navToMapCount++;
    }

    public void incrementPlus15Count() {
        _plus15Count++;
    }

    public void incrementRequestCount() {
        _requestCount++;
    }

    public void incrementShareCount() {
        _shareCount++;
    }

    public void incrementStopSharingCount() {
        _stopSharingCount++;
    }

    /**
     * memberCount and activeCount pass straight through and are not kept. The counters are read
     * before resetFlags, so two plus-15 increments and a save send plus_15_tap_count 2, and a
     * later save sends 0.
     */
    public void saveEvent(int memberCount, int activeCount) {
        Bundle b = new Bundle();
        b.putInt("member_count", memberCount);
        b.putInt("nav_to_map_count", _navToMapCount);
        b.putInt("add_invite_count", _addInviteCount);
        b.putInt("share_tap_count", _shareCount);
        b.putInt("modify_tap_count", _modifyCount);
        b.putInt("request_tap_count", _requestCount);
        b.putInt("plus_15_tap_count", _plus15Count);
        b.putInt("edit_group_count", _editGroupCount);
        b.putInt("stop_sharing_tap_count", _stopSharingCount);
        b.putInt("active_count", activeCount);
        FirebaseAnalyticsManager.instance().logEvent("group_details_summary", b);
        resetFlags();
    }

}
