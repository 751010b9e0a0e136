/*
 * Listens to user, order and platform events and turns them into changes to one LocalGroup. Order
 * events tell the group to reorder itself. User events are re-raised to the group as type 10
 * events carrying the matching member. Platform events add or remove standalone users, and the
 * listener subscribes itself to each added user so that user's later events come back here.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

public final class GroupMemberListener implements GEventListener
{
    public LocalGroup group;

    public GBrirotoPrivate briroto;

    /**
     * Scans the group's members linearly and matches by reference identity with the user, not by
     * equality. It returns null when no member holds that user.
     */
    public final GGroupMember findMember(GUser user)
    {
        GArray<GGroupMember> members = group.getMembers(false);
        int count = members.length();
        for (int i = 0; i < count; ++i)
        {
            GGroupMember member = members.at(i);
            if (user == member.getUser())
            {
                return member;
            }
        }
        return null;
    }

    @Override
    public final void eventsOccurred(GBriroto target, int type, int code, Object data1)
    {
        LocalGroup group = this.group;
        if (1 == type)
        {
            if ((code & 0x4000) != 0)
            {
                group.orderChanged();
            }
        }
        else if (3 == type)
        {
            // When both bits are set, bit 0x40 wins and re-raises code 1024. Bit 2 alone re-raises
            // 512. Events for users who are not members are dropped.
            if ((code & 0x40) != 0)
            {
                GGroupMemberPrivate member = (GGroupMemberPrivate)findMember((GUser)data1);
                if (null != member)
                {
                    group.eventsOccurred(target, 10, 1024, member);
                }
            }
            else if ((code & 2) != 0)
            {
                GGroupMemberPrivate member = (GGroupMemberPrivate)findMember((GUser)data1);
                if (null != member)
                {
                    group.eventsOccurred(target, 10, 512, member);
                }
            }
        }
        else if (GEP.LISTENER_PLATFORM == type)
        {
            if ((code & GEP.PLATFORM_STANDALONE_USER_ADDED) != 0)
            {
                GUser user = (GUser)data1;
                // A user added this way is wrapped with a null ticket. The listener then registers
                // on the user so that type 3 events for it arrive here.
                group.addMember(new UserTicketHolder(user, null));
                user.addListener(Helpers.wrapThis(this));
                if (group.isTracking())
                {
                    // Tracking starts only if the group is already tracking at the moment the user
                    // is added.
                    target.getUserManager().startTracking(user);
                }
            }
            else if ((code & GEP.PLATFORM_STANDALONE_USER_REMOVED) != 0)
            {
                GUser user = (GUser)data1;
                GGroupMemberPrivate member = (GGroupMemberPrivate)findMember(user);
                if (null != member)
                {
                    group.removeMember(member);
                }
                // The listener is removed from the user even when no matching member was found.
                user.removeListener(Helpers.wrapThis(this));
            }
        }
    }
}
