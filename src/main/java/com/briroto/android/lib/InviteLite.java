/*
 * A read-only lite view of an invite forwards each GInviteLite getter straight to the wrapped
 * GInvite and keeps no values of its own.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.lite.GInviteLite;

class InviteLite implements GInviteLite {
    ///////////////////////////////////////////////////////////////////////////////
    //
    // GInviteLite Interface Functions
    //
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public int getType() {
        return _invite.getType();
    }

    @Override
    public String getName() {
        return _invite.getName();
    }

    @Override
    public String getAddress() {
        return _invite.getAddress();
    }

    @Override
    public String getUrl() {
        return _invite.getUrl();
    }

    @Override
    public long getCreatedTime() {
        return _invite.getCreatedTime();
    }

    @Override
    public long getLastViewTime() {
        return _invite.getLastViewTime();
    }

    @Override
    public int getViewers() {
        return _invite.getViewers();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Public Functions
    //
    ///////////////////////////////////////////////////////////////////////////////
    public InviteLite( GInvite invite ) {
        // Only the reference is kept, with no field copied, so each getter reflects whatever the
        // invite holds at the moment it is called.
        _invite = invite;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Private Members
    //
    ///////////////////////////////////////////////////////////////////////////////
    private GInvite _invite;
}
