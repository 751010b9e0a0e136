/*
 * Builds a GET request for a group's view statistics, with the group name URL-encoded into the
 * path.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

public class GroupStatsEndpoint extends JsonCommand {

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    @Override
    public boolean url(StringBuilder s)
    {
        s.append("groups/");
        s.append(Helpers.urlEncode(m_groupName));
        s.append("/view_stats");
        return false;
    }
    
    public GGroupPrivate m_group;
    public String m_groupName;
    
    public GroupStatsEndpoint(HandoffSink listener, GGroupPrivate group) {
        super();
        
        this.listener = listener;
        m_group = group;
        // The name is captured at construction, so a later change to the group's name does not
        // alter the requested path.
        m_groupName = group.getName();
    }
}
