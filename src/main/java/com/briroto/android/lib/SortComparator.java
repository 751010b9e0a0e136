/*
 * Orders several kinds of item for sorting, choosing the rule from a sortType fixed at
 * construction. Each case casts both arguments to the type its rule expects, so a list must hold
 * only that type or a ClassCastException follows. The ticket rules share one pattern: a state test
 * puts one group first, then a time decides the order, newest or latest first.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;

import java.util.Comparator;

public final class SortComparator implements Comparator
{
    /**
     * 0 orders common items by kind, 1 card events by creation time, 2 Long values, 3 contacts, 4
     * tickets by start, 5 users, 6 tickets by expiry, and any other value group members.
     */
    public final int sortType;

    @Override
    public final int compare(Object obj1, Object obj2)
    {
        int result;

        switch (sortType)
        {
            case 0:
            {
                AbstractCommonItem common1 = (AbstractCommonItem) obj1;
                AbstractCommonItem common2 = (AbstractCommonItem) obj2;
                // Ascending by kind; the sign of the difference gives the order.
                result = common1.kind - common2.kind;
            }
            break;

            case 1:
            {
                GCardEvent cardEvent1 = (GCardEvent) obj1;
                GCardEvent cardEvent2 = (GCardEvent) obj2;
                long startDate1 = cardEvent1.getCreatedTime();
                long startDate2 = cardEvent2.getCreatedTime();

                // Times are compared rather than subtracted, giving -1, 0 or 1 in ascending order.
                result = startDate1 < startDate2 ? -1 : (startDate1 > startDate2 ? 1 : 0);
            }
            break;

            case 2:
            {
                Long invite1 = (Long) obj1;
                Long invite2 = (Long) obj2;
                // The Long objects are auto-unboxed for the comparison, so a null element throws
                // NullPointerException.
                result = invite1 < invite2 ? -1 : (invite1 > invite2 ? 1 : 0);
            }
            break;

            case 3:
            {
                GContact o1 = (GContact) obj1;
                GContact o2 = (GContact) obj2;

                // Group contacts by type, then by sort rank.
                int type1 = o1.getType();
                // Types 1, 2, 8 and 4 map to groups 0 to 3 in that order, and any other type to
                // group 4.
                if (type1 == 1)      type1 = 0;
                else if (type1 == 2) type1 = 1;
                else if (type1 == 8) type1 = 2;
                else if (type1 == 4) type1 = 3;
                else                 type1 = 4;

                // The group is scaled by 100 and the rank added. For example, type 8 with rank 5
                // gives 205 and type 1 with rank 30 gives 30, so the type-1 contact sorts first.
                // Groups stay apart only while ranks lie in 0 to 99.
                type1 *= 100;
                type1 += o1.getSortRank();

                int type2 = o2.getType();
                if (type2 == 1)      type2 = 0;
                else if (type2 == 2) type2 = 1;
                else if (type2 == 8) type2 = 2;
                else if (type2 == 4) type2 = 3;
                else                 type2 = 4;

                type2 *= 100;
                type2 += o2.getSortRank();

                result = type1 - type2;
                if (0 == result)
                {
                    // Equal group and rank fall back to the order of the normalized addresses.
                    result = o1.getNormalizedAddress().compareTo(o2.getNormalizedAddress());
                }
            }
            break;

            case 4:
            {
                GTicket ticket1 = (GTicket) obj1;
                GTicket ticket2 = (GTicket) obj2;
                // Tickets whose state equals exactly 16 come before all others.
                boolean b1 = ticket1.getState() == 16;
                boolean b2 = ticket2.getState() == 16;

                if (b1 != b2)
                {
                    result = b1 ? -1 : 1;
                }
                else
                {
                    // Newest start time first.
                    long startTime1 = ticket1.getStartTime();
                    long startTime2 = ticket2.getStartTime();

                    // The comparison is reversed, so the larger start time returns -1 and newer
                    // tickets come first.
                    result = startTime1 > startTime2 ? -1 : (startTime1 < startTime2 ? 1 : 0);
                }
            }
            break;

            case 5:
            {
                GUser user1 = (GUser) obj1;
                GUser user2 = (GUser) obj2;

                // Self users sort before everyone else; two self users compare equal.
                if (user1.isSelf())
                {
                    result = user2.isSelf() ? 0 : -1;
                }
                else if (user2.isSelf())
                {
                    result = 1;
                }
                else
                {
                    GTicket active1 = user1.getActive();
                    GTicket active2 = user2.getActive();

                    // A user with no active ticket sorts after one that has one.
                    if (null == active1)
                    {
                        result = (null == active2) ? 0 : 1;
                    }
                    else if (null == active2)
                    {
                        result = -1;
                    }
                    else
                    {
                        // Among users with active tickets, the same state-16-then-newest rule as
                        // case 4 applies.
                        boolean b1 = active1.getState() == 16;
                        boolean b2 = active2.getState() == 16;

                        if (b1 != b2)
                        {
                            result = b1 ? -1 : 1;
                        }
                        else
                        {
                            long startTime1 = active1.getStartTime();
                            long startTime2 = active2.getStartTime();

                            result = startTime1 > startTime2 ? -1 : (startTime1 < startTime2 ? 1 : 0);
                        }
                    }
                }
            }
            break;

            case 6:
            {
                GTicket ticket1 = (GTicket) obj1;
                GTicket ticket2 = (GTicket) obj2;

                // Tickets having state flag 0x02 or 0x10 come first.
                boolean b1 = (ticket1.getState() & 0x12) != 0;
                // Mask 0x12 tests both flags at once, e.g. state 0x02 or 0x30 passes and 0x04 does
                // not.
                boolean b2 = (ticket2.getState() & 0x12) != 0;

                if (b1 != b2)
                {
                    result = b1 ? -1 : 1;
                }
                else
                {
                    result = 0;
                    // Only the flagged group is split further by ownership and then visibility;
                    // unflagged tickets go straight to the expiry comparison.
                    if (b1)
                    {
                        // Own tickets first, then visible ones.
                        boolean mine1 = ticket1.isMine();
                        if (mine1 != ticket2.isMine())
                        {
                            result = mine1 ? -1 : 1;
                        }
                        else
                        {
                            boolean visible1 = ticket1.isVisible();
                            if (visible1 != ticket2.isVisible())
                            {
                                result = visible1 ? -1 : 1;
                            }
                        }
                    }

                    if (0 == result)
                    {
                        // Latest expire time first.
                        long expireTime1 = ticket1.getExpireTime();
                        long expireTime2 = ticket2.getExpireTime();

                        // The larger expiry returns -1, so among otherwise equal tickets the one
                        // expiring latest leads.
                        result = expireTime1 > expireTime2 ? -1 : (expireTime1 < expireTime2 ? 1 : 0);
                    }
                }
            }
            break;

            default:
            {
                // Both arguments are cast to GGroupMember but used through GUserTicket.
                GUserTicket member1 = (GGroupMember) obj1;
                GUserTicket member2 = (GGroupMember) obj2;

                // The same object compares equal before its user is examined.
                if (member1 == member2)
                {
                    result = 0;
                }
                else if (member1.getUser().isSelf())
                {
                    result = -1;
                }
                else if (member2.getUser().isSelf())
                {
                    result = 1;
                }
                else
                {
                    GTicket activeGTicket1 = member1.getTicket();
                    GTicket activeGTicket2 = member2.getTicket();

                    // Members without a ticket go last. When both have one, the 0x12 mask decides
                    // the group and the newer start time wins ties.
                    if (activeGTicket1 == null)
                    {
                        result = activeGTicket2 == null ? 0 : 1;
                    }
                    else if (activeGTicket2 == null)
                    {
                        result = -1;
                    }
                    else
                    {
                        boolean b1 = (activeGTicket1.getState() & 0x12) != 0;
                        boolean b2 = (activeGTicket2.getState() & 0x12) != 0;

                        if (b1 != b2)
                        {
                            result = b1 ? -1 : 1;
                        }
                        else
                        {
                            long startT1 = activeGTicket1.getStartTime();
                            long startT2 = activeGTicket2.getStartTime();

                            result = startT1 > startT2 ? -1 : (startT1 < startT2 ? 1 : 0);
                        }
                    }
                }
            }
            break;
        }

        return result;
    }

    public SortComparator(int sortType)
    {
        this.sortType = sortType;
    }
}
