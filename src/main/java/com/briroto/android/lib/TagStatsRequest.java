/*
 * Builds the GET request for a group's tag statistics page. The group name is read and URL-encoded
 * once, at construction.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

public class TagStatsRequest extends JsonCommand
{
    public String      groupName;
    public GGroupPrivate group;

    public TagStatsRequest(HandoffSink target, GGroupPrivate group)
    {
        this.listener = target;
        this.group = group;
        this.groupName = group.getName();
    }

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("tags/");
        // The name is URL-encoded so that spaces or slashes in it cannot change the path segments.
        url.append(Helpers.urlEncode(groupName));
        url.append("/stats_page");

        return false;
    }
}
