/*
 * Builds a DELETE call on the invite path of one member of a group, taking the group id from the
 * tag at construction and the member id as given.
 */
package com.briroto.android.lib;

///////////////////////////////////////////////////////////////////////////////////////////
// GroupInviteRequest
///////////////////////////////////////////////////////////////////////////////////////////

public class GroupInviteRequest
        extends JsonCommand
{
    /**
     * Constructor.
     */
    public GroupInviteRequest( HandoffSink listener, GGroupPrivate tag, String userId )
    {
        this.listener = listener;
        this.groupId = tag.getId();
        this.memberId = userId;
    }

    //-----------------------------------
    // JsonCommand Implementation
    //-----------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    public int methodType()
    {
        return METHOD_DELETE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean url( StringBuilder buffer )
    {
        // Example: groupId g7 and memberId u3 append tags/g7/members/u3/invite to buffer. Neither
        // id is encoded, and the method returns false.
        buffer.append( "tags/" );
        buffer.append( groupId );
        buffer.append( "/members/" );
        buffer.append( memberId );
        buffer.append( "/invite" );
        return false;
    }

    public String groupId;
    public String memberId;
}
