/*
 * Pairs a group name with an invite and returns both unchanged through the GGroupInvite getters.
 * It does no checks, so either value may be null.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGroupInvite;
import com.briroto.android.api.GInvite;

public class GroupInviteData implements GGroupInvite {

    public GroupInviteData(String groupName, GInvite invite) {
        _groupName = groupName;
        _invite = invite;
    }

    /*************************************************************************
     * GGroupInvite
     *************************************************************************/
    @Override
    public String getGroupName() {
        return _groupName;
    }

    @Override
    public GInvite getInvite() {
        return _invite;
    }

    public String _groupName;
    public GInvite _invite;
}
