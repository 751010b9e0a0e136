/*
 * Extends the public GGroupMember with setters for its ticket, user, invite code and premium flag,
 * plus a readable and writable user id. setTicket takes the ticket together with a long expiration
 * hint.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;

public interface GGroupMemberPrivate extends GGroupMember
{
    public void setTicket(GTicket ticket, long ticketExpHint);

	public void setUser(GUser user);

	public void setInviteCode(String inviteCode);
	
	public void setIsPremiumMember(boolean isPremiumMember);

    public String getUserId();

    public void setUserId(String userId);

    public String getInviteCode();
}
