/*
 * GET command whose path is tags/<group id>/members, using the id taken from the group at
 * construction; url appends that path and returns false.
 */
package com.briroto.android.lib;

public class GroupMembersRequest extends JsonCommand
{
    public GroupMembersRequest(HandoffSink handler, GGroupPrivate group)
    {
        this.listener = handler;
        m_groupId = group.getId();
    }

    public String m_groupId;

    @Override
    public boolean url(StringBuilder buffer)
    {
        buffer.append("tags/");
        buffer.append(m_groupId);
        buffer.append("/members");

        return false;
    }

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }
}
