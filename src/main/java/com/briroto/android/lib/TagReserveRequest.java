/*
 * Builds a POST request to tags/reserve whose JSON body holds a single "name" field set to the tag
 * being reserved. The constructor keeps the listener on the inherited field and the name for
 * post() to serialize.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class TagReserveRequest
    extends JsonCommand
{
    public String tagName;

    public TagReserveRequest(HandoffSink listener, String tagName)
    {
        this.listener = listener;
        this.tagName = tagName;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        GPrimitive data = new Primitive(2);
        data.put(Helpers.staticString("name"), tagName);
        return JsonSerializer.toString(data);
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("tags/reserve");
        return false;
    }
}
