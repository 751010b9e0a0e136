/*
 * A ticket sync job that, when notified, removes its member from its group and then returns false
 * from notifyEvent.
 */
package com.briroto.android.lib;

public class RemoveGroupMemberTask extends TrackedTicketSyncJob {

    public RemoveGroupMemberTask(GBrirotoPrivate briroto, GGroupPrivate group, GGroupMemberPrivate member, GUserPrivate user, GTicketPrivate ticket) {
        super(briroto, user, ticket, true);
        _group = group;
        _member = member;
    }

    @Override
    public boolean notifyEvent() {
    	_group.removeMember(_member);
        return false;
    }

    public GGroupPrivate _group;
    public GGroupMemberPrivate _member;
}
