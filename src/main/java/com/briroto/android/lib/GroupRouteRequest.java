/*
 * Builds a group route command from two parts: the path tags/<groupId>/route and a JSON body that
 * holds the route name. The group id is read once, when the request is constructed.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Used to set the current route associated with a group.
 */
public class GroupRouteRequest extends JsonCommand
{
    // Fields
    public String groupId;
    public String routeName;

    public GroupRouteRequest(HandoffSink listener, GGroupPrivate group, String routeName)
    {
        this.listener = listener;
        // The id is copied now, so a later change to the group's id does not affect this request.
        this.groupId = group.getId();
        this.routeName = routeName;
    }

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
    public boolean url(StringBuilder outUrl)
    {
        // Append group route path
        outUrl.append("tags/");
        outUrl.append(groupId);
        outUrl.append("/route");
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String post()
    {
        // Append route name
        GPrimitive request = new Primitive(2);
        // The body carries a single pair. For example, routeName home gives an object whose only
        // key, name, maps to home.
        request.put(Helpers.staticString("name"), routeName);
        return JsonSerializer.toString(request);
    }
}
