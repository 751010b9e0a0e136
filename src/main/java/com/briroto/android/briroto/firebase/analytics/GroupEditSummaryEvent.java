/*
 * Tallies edits made to a group in one shared instance and reports them as group_edit_summary,
 * clearing the tallies after each save.
 */
package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

public class GroupEditSummaryEvent {
    private int _renameCount;
    private int _leaveCount;
    private int _removeInviteCount;
    private int _removeMemberCount;

    private static GroupEditSummaryEvent _instance;

    private GroupEditSummaryEvent() {
        resetFlags();
    }

    public static GroupEditSummaryEvent instance() {
        if (_instance == null) {
            _instance = new GroupEditSummaryEvent();
        }

        return _instance;
    }

    private void resetFlags() {
        _renameCount = 0;
        _leaveCount = 0;
        _removeInviteCount = 0;
        _removeMemberCount = 0;
    }

    /**
     * Adds a whole batch, not one, so removing three invites at once is recorded with a single
     * call passing 3; a negative argument lowers the total.
     */
    public void addToRemoveInviteCount(int removeInviteCount) {
        _removeInviteCount += removeInviteCount;
    }

    public void addToRemoveMemberCount(int removeMemberCount) {
        _removeMemberCount += removeMemberCount;
    }

    public void incrementLeaveCount() {
        _leaveCount++;
    }

    public void incrementRenameCount() {
        _renameCount++;
    }

    /**
     * memberCount and inviteCount describe the group at save time and are logged without being
     * stored.
     */
    public void saveEvent(int memberCount, int inviteCount) {
        Bundle b = new Bundle();
        b.putInt("rename_count", _renameCount);
        b.putInt("member_count", memberCount);
        b.putInt("invite_count", inviteCount);
        b.putInt("leave_count", _leaveCount);
        b.putInt("remove_member_count", _removeMemberCount);
        b.putInt("remove_invite_count", _removeInviteCount);
        FirebaseAnalyticsManager.instance().logEvent("group_edit_summary", b);
        resetFlags();
    }

}
