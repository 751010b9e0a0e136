/*
 * Holds one group member: a user, that member's ticket, an invite code, a user id and a premium
 * flag. The user is reference-counted, with addReference when attached and removeReference when
 * replaced. setTicket carries the old ticket's track into a replacement and, for a user that is
 * not self, detaches the old ticket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;

public class GroupMemberImpl implements GGroupMemberPrivate {
    public GUser user;
    public GTicket ticket;
    public String inviteCode;
    public String userId;
    public boolean premiumMember;

    /**
     * Takes a reference on a non-null user; the no-argument constructor takes none.
     */
    public GroupMemberImpl(GUser user, GTicket ticket) {
        this.user = user;
        this.ticket = ticket;
        premiumMember = false;
        if (null != user) {
            GUserPrivate userPrivate = (GUserPrivate) user;
            userPrivate.addReference();
        }
    }

    public GroupMemberImpl() {
    }

    /**
     * Releases the old user before referencing the new one, so passing the same user leaves its
     * count unchanged.
     */
    public void setUser(GUser user) {
        if (null != this.user) {
            GUserPrivate userPrivate = (GUserPrivate) this.user;
            userPrivate.removeReference();
        }
        this.user = user;
        if (null != user) {
            GUserPrivate userPrivate = (GUserPrivate) this.user;
            userPrivate.addReference();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setInviteCode(String code) {
        this.inviteCode = code;
    }

    public void setIsPremiumMember(boolean isPremiumMember) {
        this.premiumMember = isPremiumMember;
    }

    public void setTicket(GTicket ticket, long curTime) {

        // If we already have an unexpired ticket, transfer its locations to the new ticket
        if ((null != ticket) && (null != this.ticket) && (64 != this.ticket.getState())) {
            GTicketPrivate oldTicket = (GTicketPrivate) this.ticket;
            GBriroto briroto = oldTicket.getBriroto();
            if (null != briroto) {
                GTrackPrivate trackNew = (GTrackPrivate) ticket.getTrack();
                GTrackPrivate trackOld = (GTrackPrivate) this.ticket.getTrack();
                long duration = briroto.getConfig().getTrackTrimLength();
                trackNew.merge(trackOld, curTime);
                trackNew.trim(curTime, false, duration);
                trackNew.setNewLocations(null);
            }
        }

        // Remove previous ticket reference
        if ((null != this.ticket) && (null != this.user)) {
            GUserPrivate userPrivate = (GUserPrivate) this.user;
            if (!userPrivate.isSelf()) {
                CommonSink.removeAllListeners(this.ticket);
                GTicketPrivate oldGroupTicket = (GTicketPrivate) this.ticket;
                userPrivate.removeTicket(oldGroupTicket);
            }
        }

        this.ticket = ticket;
    }

    public String getUserId() {
        return userId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    /**
     * Always returns null.
     */
    public GInvite getInvite() {
        return null;
    }

    public GUser getUser() {
        return user;
    }

    public GTicket getTicket() {
        return ticket;
    }

    public boolean isPremiumMember() {
        return premiumMember;
    }
}
