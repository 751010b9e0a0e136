/*
 * Posts a group's branding to the path tags/<group id>/config. url builds the path, and post
 * serializes a primitive whose only key, "branding", holds the branding's own primitive form.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class GroupConfigJob extends JsonCommand
{
    public GroupConfigJob(HandoffSink listener, GGroupPrivate group)
    {
        // Remember listener
        this.listener = listener;
        
        m_group = group;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("tags/");
        builder.append(m_group.getId());
        builder.append("/config");
        return false;
    }

    @Override
    public String post()
    {
        GPrimitive post = new Primitive(2);
        // The branding is cast to its private type to reach toPrimitive, so the group's branding
        // must be of that type.
        GGroupBrandingPrivate branding = (GGroupBrandingPrivate)m_group.getBranding();
        post.put(Helpers.staticString("branding"), branding.toPrimitive());
        return JsonSerializer.toString(post);
    }
    
    public GGroupPrivate m_group;
}
