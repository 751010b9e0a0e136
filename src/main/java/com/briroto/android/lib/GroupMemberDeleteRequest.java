/*
 * Builds a DELETE request for tags/<groupId>/members/<memberId> and appends no base-level API
 * parameters.
 */
package com.briroto.android.lib;

public class GroupMemberDeleteRequest extends JsonCommand
{
    public GroupMemberDeleteRequest(HandoffSink listener,
                                    GGroupPrivate group,
                                    String memberId)
    {
        this.listener = listener;

        // The group id is read once here, so the URL does not follow later changes to the group
        // object.
        _groupId = group.getId();
        _memberId = memberId;
    }

    @Override
    public int methodType()
    {
        return METHOD_DELETE;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("tags/");
        url.append(_groupId);
        url.append("/members/");
        url.append(_memberId);

        return false;
    }

    public String _groupId;
    public String _memberId;
}
