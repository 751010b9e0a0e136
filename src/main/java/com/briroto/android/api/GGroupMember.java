package com.briroto.android.api;

/**
 * This interface represents a group member.
 */
public interface GGroupMember extends GUserTicket
{
    /**
     * Premium flag for a member. GGroup.isPremium is the group-level flag.
     */
    boolean isPremiumMember();
}
