/*
 * Holds one group's client-side state: identity, owner flags, members, queued invites, branding
 * and stats, with listener and context calls handed to a CommonSink. Members change through
 * addMember, removeMember and mergeMembers, which keep each member's user, invite code and ticket
 * in step and attach ticketListener to tickets the group creates. Order changes are coalesced:
 * updateMemberInvite posts one OrderChangedRunnable on the briroto handler, orderChanged marks the
 * list dirty and fires one event, and getMembers sorts lazily on the next read. setState creates
 * queued invites once the group reaches state 4, and setBriroto wires up or tears down the
 * listener and members.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Comparator;
import java.util.Enumeration;

public class GroupImpl implements GGroupPrivate {
    public int state = 0;
    public boolean owned = false;
    public boolean premium = false;
    public boolean hasPassword = false;
    public String groupId = null;
    public String ownerId = null;
    public String groupName;
    public GImage avatar;
    public String groupCode;
    public GVector<GGroupMember> members = new GVector<GGroupMember>();
    /**
     * Used only by sortMembersIfNeeded; getMembersSortedByDistance applies its own comparator to
     * the same vector.
     */
    public Comparator<GGroupMember> memberComparator = new SortComparator(7);
    /**
     * True from orderChanged until the next sorted read; while it is true schedulePendingUpdate
     * posts nothing, so at most one order event is raised per sort.
     */
    public boolean membersDirty = false;
    public GVector<GInvite> invites = new GVector<GInvite>();
    public long eventsNext = 0;
    public CommonSink sink = new CommonSink(Helpers.staticString("Group"));
    /**
     * Created by setBriroto with a non-null briroto and pointing back at this group; added to
     * tickets made by createTicket and taken off a member's ticket when that ticket is replaced or
     * the member is removed.
     */
    public RetryListener ticketListener;
    /**
     * Non-null while a posted OrderChangedRunnable has not yet reached orderChanged; it stops a
     * second one from being posted.
     */
    public OrderChangedRunnable pendingUpdate;
    @Override
    public GBrirotoPrivate getBriroto() {
        return briroto;
    }

    public GBrirotoPrivate briroto;
    public GGroupBrandingPrivate branding = new GroupBranding();
    public long expirationTime = 0;
    public String subscriptionGroupId = null;
    public GPrimitive viewStats = null;
    public GPrimitive stats = null;

    @Override
    public boolean addListener(GEventListener l) {
        return sink.addListener(l);
    }

    @Override
    public boolean removeListener(GEventListener l) {
        return sink.removeListener(l);
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return sink.getListeners();
    }

    @Override
    public boolean hasContext(long key) {
        return sink.hasContext(key);
    }

    @Override
    public Object getContext(long key) {
        return sink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return sink.getContextKeys();
    }

    @Override
    public void associateContext(long key, Object context) {
        sink.associateContext(key, context);
    }

    @Override
    public void clearContext(long key) {
        sink.clearContext(key);
    }

    @Override
    public void deriveContext(GEventSink parent) {
        sink.deriveContext(parent);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra) {
        // Events go out with this group wrapped as the source object.
        sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, extra);
    }

    @Override
    public String getId() {
        return groupId;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public String getName() {
        return groupName;
    }

    @Override
    public GImage getAvatar()
    {
        return avatar;
    }

    @Override
    public boolean isOwned() {
        return owned;
    }

    @Override
    public boolean isPremium() {
        return premium;
    }

    @Override
    public boolean hasPassword() {
        return hasPassword;
    }

    @Override
    public GGroupBranding getBranding() {
        return branding;
    }

    @Override
    public long getEventsNext() {
        return eventsNext;
    }

    @Override
    public void setEventsNext(long value) {
        eventsNext = value;
    }

    @Override
    public void setId(String value) {
        groupId = value;
    }

    @Override
    public void setOwnerId(String value) {
        ownerId = value;
    }

    @Override
    public void setName(String value) {
        groupName = value;
    }

    @Override
    public void setOwned(boolean value) {
        owned = value;
    }

    @Override
    public void setIsPremium(boolean value) {
        premium = value;
    }

    @Override
    public void setHasPassword(boolean value) {
        hasPassword = value;
    }

    @Override
    public void startTracking(int trackingType) {
        //\\TODO: implement?
    }

    @Override
    public void stopTracking(int trackingType) {
        //\\TODO: implement?
    }

    @Override
    public GArray<GGroupMember> getMembers() {
        return getMembers(true);
    }

    @Override
    public GArray<GGroupMember> getMembers(boolean sort) {
        // Sorting happens only when membersDirty is set; the same live vector is returned either
        // way.
        if (sort) {
            sortMembersIfNeeded();
        }
        return members;
    }

    @Override
    public GArray<GGroupMember> getMembersSortedByDistance(GLatLng latLng) {
        // Reorders the shared members vector in place and leaves membersDirty alone, so later
        // getMembers calls keep this distance order until the next order-changed event.
        Comparator<GGroupMember> memberDistanceComparator = new DistanceComparator(latLng);
        members.sort(memberDistanceComparator);
        return members;
    }

    @Override
    public void addMember(GGroupMemberPrivate member) {
        // Appended before the user lookup and events, so the member is already in the list when
        // event code 16 fires.
        members.addElement(member);
        String userId = member.getUserId();
        GUserPrivate user = (GUserPrivate) member.getUser();
        // A member without a user gets one found or created by user id. updateMemberInvite needs
        // this because it casts the user and calls isSelf on it.
        if (user == null) {
            GUserManagerPrivate userManager = (GUserManagerPrivate) briroto.getUserManager();
            GUserPrivate newUser = (GUserPrivate) userManager.findOrCreateUserByUserId(userId);
            member.setUser(newUser);
        }
        String inviteCode = member.getInviteCode();
        // Only a non-empty invite code starts ticket handling. The member-added event with code 16
        // fires last, after any ticket events.
        if(!Helpers.isEmpty(inviteCode)) {
            updateMemberInvite(member, inviteCode);
        }
        eventsOccurred(briroto, 10, 16, member);
    }

    public final void updateMemberInvite(GGroupMemberPrivate member, String inviteCode) {
        GTicketPrivate ticket = null;
        // A null code leaves ticket null, so the steps below detach the old ticket and clear the
        // member's code and ticket.
        if(null != inviteCode) {
            // For the own user the ticket is looked up in history by code, may be null, and gets
            // no ticketListener. For other users a new ticket is made and listened to, and a
            // server post is sent at once when okToPost allows.
            if(((GUserPrivate) member.getUser()).isSelf()) {
                GHistoryManagerPrivate historyManager = briroto.getHistoryManagerPrivate();
                ticket = (GTicketPrivate) historyManager.findTicketByInviteCode(inviteCode);
            } else {
                ticket = createTicket(member, inviteCode);
                if (ticket != null)
                {
                    ticket.addListener(ticketListener);
                }
                if(briroto.okToPost()) {
                    GServerPost serverPost = briroto.getServerPost();
                    serverPost.doPost();
                }
            }
        }
        // The old ticket is reported with code 1024 while it is still set on the member; only then
        // is the listener taken off and the ticket replaced.
        if (member.getTicket() != null) {
            eventsOccurred(briroto, 10, 1024, member);
            GEventSink oldTicket = member.getTicket();
            oldTicket.removeListener(ticketListener);
        }
        member.setInviteCode(inviteCode);
        member.setTicket(ticket, briroto.getTime());

        //  Delay the order-changed notification so that several
        //  changes in a row coalesce into a single event.
        schedulePendingUpdate();

        //  Immediately notify of member changing.
        eventsOccurred(briroto, 10, 512, member);
    }

    /**
     * Builds a non-standalone TicketImpl whose id and code are both the invite code, sets state 2
     * and registers it on the member's user, which must be non-null.
     */
    public final GTicketPrivate createTicket(GGroupMemberPrivate member, String inviteCode) {
        GUserPrivate user = (GUserPrivate) member.getUser();
        GTicketPrivate ticket = new TicketImpl(true);
        ticket.setStandalone(false);
        ticket.setId(inviteCode);
        ticket.setCode(inviteCode);
        ticket.setState(2);
        user.addTicket(ticket);
        return ticket;
    }

    @Override
    public void removeMember(GGroupMemberPrivate member) {
        // Removed first, and the event fires before user, code and ticket are cleared, so
        // listeners still see them. No event is sent once the group has no briroto.
        members.removeElement(member);
        GEventSink sink = member.getTicket();
        if (sink != null) {
            sink.removeListener(ticketListener);
        }
        if(briroto != null) {
            eventsOccurred(briroto, 10, 32, member);
        }
        member.setUser(null);
        member.setInviteCode(null);
        member.setTicket(null, 0);
    }

    @Override
    public void clearMembers() {
        GGroupMemberPrivate member;
        // Always takes element 0 because removeMember takes the member out of the vector; indexing
        // forward would skip every other entry as the list shrinks.
        while (members.size() > 0) {
            member = (GGroupMemberPrivate)members.elementAt(0);
            removeMember(member);
        }
    }

    @Override
    public GGroupMember findMemberByUserId(String userId) {
        // The first member whose user id matches; null for an empty id or no match.
        if (!Helpers.isEmpty(userId)) {
            // getMembers sorts first when membersDirty is set, so a lookup can reorder the list.
            GArray<GGroupMember> members = getMembers();
            for (int i = 0, len = members.length(); i < len; ++i) {
                GGroupMember member = members.at(i);
                if (userId.equals(((GGroupMemberPrivate) member).getUserId())) {
                    return member;
                }
            }
        }
        return null;
    }

    @Override
    public void modify(String name, GImage avatar) {
        groupName = name;
        this.avatar = avatar;
        //\\TODO: update core representation?
        //\\TODO: dispatch event?
    }

    @Override
    public void leave() {
        // Only a group with a briroto, not in state 5 and not owned can leave. State is set to 6
        // through the field, so setState's sync check and invite creation do not run; then the
        // manager removes the group.
        if (briroto != null && 5 != state && !owned) {
            GGroupManagerPrivate groupManager = (GGroupManagerPrivate) briroto.getGroupManager();
            state = 6;
            groupManager.removeGroup(Helpers.<GGroupPrivate>wrapThis(this));
        }
    }

    @Override
    public void mergeMember(GGroupMemberPrivate m1, GGroupMemberPrivate m2) {
        // m2's invite code is applied to m1. mergeMembers passes the existing member first, so the
        // existing object is kept and takes the incoming code.
        String inviteCode = m2.getInviteCode();
        mergeMember(m1, inviteCode);
    }

    //  Updates the member's ticket to match the given invite code.
    @Override
    public void mergeMember(GGroupMemberPrivate m1, String inviteCode) {
        // Outcomes: no ticket and a null code does nothing; no ticket and a code creates one; a
        // ticket and a null code clears it; a ticket and a different code replaces it; the same
        // code does nothing. The check is against the member's stored invite code, not the
        // ticket's.
        GTicketPrivate ticket1 = (GTicketPrivate) m1.getTicket();
        if (ticket1 == null) {
            //  Previously was NULL, now define?
            if (null != inviteCode) {
                updateMemberInvite(m1, inviteCode);
            }
            return;
        } else if (null == inviteCode) {
            //  If we previously had a ticket, and we'd like
            //  to set it to null, we must update the invite.
            updateMemberInvite(m1, inviteCode);
            return;
        } else {
            //  Check if they've changed.
            if (!inviteCode.equals(m1.getInviteCode())) {
                updateMemberInvite(m1, inviteCode);
            }
        }
    }

    @Override
    public void mergeMembers(GVector<GGroupMemberPrivate> members) {
        //  Copy the existing array.  We'll remove from
        //  this array as we process the other members.
        //  Anything left over is basically an extraneous
        //  GGroupMember that needs to be removed.
        GVector<GGroupMemberPrivate> oldMembers = new GVector<GGroupMemberPrivate>(this.members);

        //  For each member in the new array merge with the user or insert new.
        int length = members.size();
        // Each incoming member is compared by user id with the old members still unmatched, and a
        // match is removed from the copy, so each old member is merged at most once. Incoming user
        // ids must be non-null because equals is called on them. Example: existing A, B, C and
        // incoming B, D merge into the existing B, add D, then remove A and C.
        for (int i = 0; i < length; i++) {
            GGroupMemberPrivate m1 = members.elementAt(i);
            String userId = m1.getUserId();
            int numOldMembers = oldMembers.size();
            boolean found = false;
            for (int j = 0; j < numOldMembers; j++) {
                GGroupMemberPrivate m2 = oldMembers.elementAt(j);
                if (userId.equals(m2.getUserId())) {
                    //  Remove from old elements, and merge.
                    oldMembers.removeElementAt(j);
                    mergeMember(m2, m1);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // An unmatched incoming member object itself is added to this group's list.
                addMember(m1);
            }
        }

        //  Anything left over in the old array, is assumed to be an old entry
        //  that no longer exists.  This members should be removed if they are not
        //  premium users.
        int numOldMembers = oldMembers.size();
        for (int k=0; k < numOldMembers; k++) {
            GGroupMemberPrivate oldMember = oldMembers.elementAt(k);
            // Leftover members flagged as premium are kept even though the incoming list omits
            // them.
            if (oldMember.isPremiumMember()) {
                continue;
            }
            removeMember(oldMember);
        }
    }

    @Override
    public void updateBranding(GPrimitive branding) {
        this.branding.update(branding, briroto);
        // Any branding update marks the group premium, and nothing here sets premium back to
        // false.
        premium = true;
    }

    @Override
    public void decode(GPrimitive p) {
        // Reads the short keys "id" and "nm", the same ones encode writes.
        groupId = p.getString(Helpers.staticString("id"));
        groupName = p.getString(Helpers.staticString("nm"));
    }

    @Override
    public void encode(GPrimitive p, int options)
    {
        //  If we have an id, define the group id.
        if (!Helpers.isEmpty(groupId)) {
            // Empty or null values are left out instead of being written as blanks.
            p.put(Helpers.staticString("id"), groupId);
        }

        //  If we have a name, define the group name.
        if (!Helpers.isEmpty(groupName)) {
            p.put(Helpers.staticString("nm"), groupName);
        }
    }

    @Override
    public GArray<GInvite> getInvites() {
        return invites;
    }

    @Override
    public void clearInvites()
    {
        invites.removeAllElements();
    }

    @Override
    public boolean send(GInvite invite, String message) {
        if(invite == null) {
            return false;
        }
        GInvitePrivate invitePriv = (GInvitePrivate) invite;
        // The invite's state is reset to 0 and its message set before the state check, so a
        // rejected invite is still changed.
        invitePriv.setState(0);
        invitePriv.setMessage(message);
        // In state 0 the invite is only queued. In state 2 it is queued and created at once when a
        // matching invite was sent recently. In state 4 it is queued and created at once. In
        // states 2 and 4 a missing briroto returns false without queuing.
        switch (state) {
            case 0: {
                //Just add the invite to the queue
                invites.addElement(invite);
                return true;
            }
            case 2: {
                //Add the invite to the queue and if there was a
                //recent previous invite of the same address then
                //immediately attempt to create the invite
                if (briroto == null) {
                    return false;
                }
                invites.addElement(invite);
                if (hasRecentNameInvite()) {
                    GGroupManagerPrivate manager = (GGroupManagerPrivate)briroto.getGroupManager();
                    GGroupPrivate group = Helpers.<GGroupPrivate>wrapThis(this);
                    manager.createInvite(group, invitePriv);
                }
                return true;
            }
            case 4: {
                //Immediately attempt to create the invite
                if(briroto == null) {
                    return false;
                }
                invites.addElement(invite);
                GGroupManagerPrivate manager = (GGroupManagerPrivate)briroto.getGroupManager();
                GGroupPrivate group = Helpers.<GGroupPrivate>wrapThis(this);
                manager.createInvite(group, invitePriv);
                return true;
            }
            default: {
                //Disallow invites for other states
                return false;
            }
        }
    }

    public final boolean hasRecentNameInvite() {
        //Search through the most recent history for an invite use the
        //exact same address.  Return true if found
        long ott = briroto.getConfig().getMaximumTicketDuration();
        // The cutoff is the current time minus the maximum ticket duration; for example, time 1000
        // and duration 300 give 700.
        long ct = briroto.getTime() - ott;
        GHistoryManagerPrivate history = briroto.getHistoryManagerPrivate();
        GArray<GTicket> tickets = history.getTickets();
        int num_tickets = tickets.length();
        for (int t = 0; t < num_tickets; ++t) {
            GTicket ticket = tickets.at(t);
            // The scan stops at the first ticket that expires before the cutoff, so it relies on
            // history listing later expiry first; tickets after that point are not checked.
            if (ticket.getExpireTime() < ct) {
                break;
            }
            GArray<GInvite> invites = ticket.getInvites();
            int num_invites = invites.length();
            for (int i = 0; i < num_invites; ++i) {
                GInvite invite = invites.at(i);
                // A match is an invite of type 7 in state 4 whose address equals this group's
                // name.
                if ((7 == invite.getType()) &&
                    (4 == invite.getState()) &&
                    (invite.getAddress().equals(groupName))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setBriroto(GBrirotoPrivate briroto) {
        // briroto is stored before clearMembers runs, so with null the removals send no events but
        // still take ticketListener off each ticket.
        this.briroto = briroto;
        if (briroto != null) {
            RetryListener rl = new RetryListener();
            rl.retryHandler = Helpers.<GroupImpl>wrapThis(this);
            ticketListener = rl;
        }
        else {
            //Clear out anything associated with this group
            clearMembers();
            ticketListener = null;
            // A call to orderChanged after this still sets membersDirty, but it sends no event
            // because briroto is null.
            pendingUpdate = null;
        }
    }

    @Override
    public String getCode() {
        return groupCode;
    }

    @Override
    public void setCode(String groupCode) {
        this.groupCode = groupCode;
    }

    @Override
    public long getExpirationTime() {
        return expirationTime;
    }

    @Override
    public void setExpirationTime(long expTime) {
        expirationTime = expTime;
    }

    @Override
    public String getSubscriptionGroupId() {
        return subscriptionGroupId;
    }

    @Override
    public GPrimitive getViewStats() {
        return viewStats;
    }

    @Override
    public void setViewStats(GPrimitive viewStats) {
        this.viewStats = viewStats;
    }


    @Override
    public GPrimitive getStats() {
        return stats;
    }

    @Override
    public void setStats(GPrimitive stats) {
        this.stats = stats;
    }

    @Override
    public void setState(int value) {
        // Setting the current state again does nothing; each real change asks the group manager to
        // check whether server sync is complete.
        if (value != state) {
            state = value;

            if(briroto != null) {
                GGroupManager gm = briroto.getGroupManager();
                GGroupManagerPrivate gmi = (GGroupManagerPrivate) gm;
                gmi.checkServerSyncComplete();
            }

            // On reaching state 4, invites still in state 0, such as those queued by send in state
            // 0, are created now, and a post is scheduled if the manager tracks this group.
            if (4 == state) {
                if(briroto != null) {
                    GGroupManager gm = briroto.getGroupManager();
                    GGroupManagerPrivate gmi = (GGroupManagerPrivate)gm;
                    GGroupPrivate group = Helpers.<GGroupPrivate>wrapThis(this);

                    int len = invites.length();
                    for (int i = 0; i < len; ++i) {
                        GInvitePrivate invite = (GInvitePrivate)invites.at(i);
                        if(invite.getState() == 0) {
                            gmi.createInvite(group, invite);
                        }
                    }
                    if (gmi.isTracking(group))
                    {
                        //  Make sure we post again to get member locations.
                        GServerPost sp = briroto.getServerPost();
                        sp.schedulePost();
                    }
                }
            }
        }
    }

    public void schedulePendingUpdate() {
        // Posts only when a briroto exists, nothing is pending and the list is not already dirty.
        // Example: three invite updates before the handler runs post one runnable, which leads to
        // one event with code 64.
        if((briroto != null) && (pendingUpdate == null) && (!membersDirty)) {
            GroupImpl group = Helpers.<GroupImpl>wrapThis(this);
            OrderChangedRunnable orderChanged = new OrderChangedRunnable();
            orderChanged._orderTracker = group;
            pendingUpdate = orderChanged;
            briroto.getHandler().post(orderChanged);
        }
    }

    public void orderChanged() {
        // Clears pendingUpdate first so the next change can schedule again; code 64 fires only
        // when the list goes from clean to dirty.
        clearPendingUpdate();
        if (!membersDirty) {
            membersDirty = true;
            if (briroto != null) {
                eventsOccurred(briroto, 10, 64, Helpers.wrapThis(this));
            }
        }
    }

    public final void sortMembersIfNeeded() {
        if (!membersDirty) {
            return;
        }
        // The flag is cleared before sorting, and a list that is not dirty is never re-sorted
        // here.
        membersDirty = false;
        members.sort(memberComparator);
    }

    public final void clearPendingUpdate() {
        pendingUpdate = null;
    }

    @Override
    public void setStoreData(GPrimitive storeData) {
        // A null storeData is ignored, and without the key the previous subscriptionGroupId stays.
        if (storeData != null && storeData.hasKey(Helpers.staticString("subscription_group_id"))) {
            subscriptionGroupId = storeData.getString(Helpers.staticString("subscription_group_id"));
        }
    }
}
