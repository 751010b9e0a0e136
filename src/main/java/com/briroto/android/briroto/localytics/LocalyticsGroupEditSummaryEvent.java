/*
 * Reports group edits as one "Group Edit Summary" event. Rename and leave actions are counted one
 * at a time, and member and invite removals are added in batches. saveGroupEditSummaryEvent()
 * combines these with the member and pending-invite totals it is given, posts them and then clears
 * the counters.
 */
package com.briroto.android.briroto.localytics;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsGroupEditSummaryEvent extends LocalyticsEvent {

    // Public interface

    public static LocalyticsGroupEditSummaryEvent instance() {
        if (null == _instance) {
            _instance = new LocalyticsGroupEditSummaryEvent();
        }
        return _instance;
    }

    /**
     * memberCount and pendingInvites are posted as given; rename, leave and removal values are
     * totals since the last save.
     */
    public void saveGroupEditSummaryEvent(int memberCount, int pendingInvites) {
        Map<String, String> values = new HashMap<>();
        values.put("Rename", String.valueOf(_renameCount));
        values.put("Num members", String.valueOf(memberCount));
        values.put("Pending invites", String.valueOf(pendingInvites));
        values.put("Leave", String.valueOf(_leaveCount));
        values.put("Remove member", String.valueOf(_removeMemberCount));
        values.put("Remove invite", String.valueOf(_removeInviteCount));

        LocalyticsScreenEvent.instance().postEvent("Group Edit Summary", values);
        resetFlags();
    }

    // Flag interface

    public void incrementRenameCount() { _renameCount += 1; }
    public void incrementLeaveCount() { _leaveCount += 1; }
    /**
     * Adds a whole batch at once, so removing three members in one edit adds 3; a negative
     * argument lowers the total.
     */
    public void addToRemoveMemberCount(int removeMemberCount) { _removeMemberCount += removeMemberCount;}
    public void addToRemoveInviteCount(int removeInviteCount) { _removeInviteCount += removeInviteCount;}

    // Private methods

    private LocalyticsGroupEditSummaryEvent() {
        resetFlags();
    }

    private void resetFlags() {
        _renameCount = 0;
        _leaveCount = 0;
        _removeMemberCount = 0;
        _removeInviteCount = 0;
    }

    // Private data

    private static LocalyticsGroupEditSummaryEvent _instance;

    private int _renameCount;
    private int _leaveCount;
    private int _removeMemberCount;
    private int _removeInviteCount;
}
