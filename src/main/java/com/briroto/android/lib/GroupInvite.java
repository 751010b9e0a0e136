package com.briroto.android.lib;

import com.briroto.android.api.GGroupInvite;
import com.briroto.android.api.GInvite;

/**
 * Pairs a group name with an invite. Both values are set only by the constructor, and there are no
 * setters.
 */
class GroupInvite implements GGroupInvite
{
    /**
     * Returns name of group associated with a group invite.
     */
    @Override
    public String getGroupName()
    {
        return _name;
    }

    /**
     * Returns the invite object for a group invite.
     */
    @Override
    public GInvite getInvite()
    {
        return _invite;
    }

    //========================================================================================================
    // Core.
    //========================================================================================================

    /**
     * Create a new GroupInvite
     */
    public GroupInvite(String groupName, GInvite invite)
    {
        _name = groupName;
        _invite = invite;
    }

    private String _name;
    private GInvite _invite;
}
