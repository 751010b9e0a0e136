/*
 * Builds a GET request for one group, URL-encoding the group name into the path groups/<name>.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

public class GroupInfoRequest extends JsonCommand
{
    public GroupInfoRequest(HandoffSink listener, GGroupPrivate group)
    {
        this.listener = listener;
        m_group = group;
        // The name is read once here, so the URL uses the name the group had at construction.
        m_groupName = group.getName();
    }

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("groups/");
        url.append(Helpers.urlEncode(m_groupName));
        return false;
    }

    public GGroupPrivate m_group;
    public String m_groupName;
}
