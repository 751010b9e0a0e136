package com.briroto.android.mapfragment;

import com.briroto.android.api.GGroupMember;

/**
 * A followed member with its follow flags (0x01 location, 0x02 destinations).
 */
public class MemberEntry
{
    public final GGroupMember member;
    public final int flags;

    public MemberEntry(GGroupMember member, int flags)
    {
        this.member = member;
        this.flags = flags;
    }
}
