/*
 * A ticket view for an invite tied to a group member builds the base InviteTicketView with its
 * last argument true. When the invite code proves invalid, it removes that member from its group.
 */
package com.briroto.android.lib;

class InviteGroupTicketView extends InviteTicketView {
    /**
     * The group and member are kept only for invalidCode(), the one place here that uses them.
     */
    public InviteGroupTicketView( GBrirotoPrivate briroto, GGroupPrivate group, GGroupMemberPrivate groupMember, GUserPrivate user, GTicketPrivate ticket ) {
        //  Initialize Super Class.
        super( briroto, user, ticket, true );

        //  Initialize Members.
        _group       = group;
        _groupMember = groupMember;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Override Functions
    //
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    protected boolean invalidCode() {
        //  The invite code is invalid, remove the member from the group.
        _group.removeMember( _groupMember );
        // The member is removed before false is returned to the caller.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ///////////////////////////////////////////////////////////////////////////////
    protected GGroupPrivate       _group;
    protected GGroupMemberPrivate _groupMember;
}
