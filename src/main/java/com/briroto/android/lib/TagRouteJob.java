/*
 * POSTs a named route to one tag. The constructor captures the tag id, url appends
 * tags/<id>/route, and post builds the JSON body from the name and route.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class TagRouteJob extends JsonCommand {

    public String m_name;
    public String m_tagId;
    public GPrimitive route;

    public TagRouteJob(HandoffSink listener, GGroupPrivate tag, String name, GPrimitive route) {
        this.listener = listener;
        this.m_tagId = tag.getId();
        this.m_name = name;
        this.route = route;
    }

    @Override
    public boolean url(StringBuilder url) {
        url.append("tags/");
        url.append(this.m_tagId);
        url.append("/route");
        return false;
    }

    @Override
    public int methodType() {
        return METHOD_POST;
    }

    @Override
    public String post() {
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("name"), this.m_name);
        // The route is serialized to text before it is put, so it becomes a string value inside
        // the body rather than a nested object, e.g. {"name":"Home","route":"{...}"}.
        body.put(Helpers.staticString("route"), JsonSerializer.toString(this.route));
        return JsonSerializer.toString(body);
    }
}
