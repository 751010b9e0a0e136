/*
 * POST command to users/self/triggers. Its body is the held primitive, serialized by
 * JsonSerializer when post is called, so changes made to m_root after construction are included in
 * what is sent.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

public class TriggersUpdateRequest extends JsonCommand
{
    public TriggersUpdateRequest(HandoffSink listener, GPrimitive root)
    {
        this.listener = listener;
        m_root = root;
    }

    @Override
    public String post()
    {
        return JsonSerializer.toString(m_root);
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder buffer)
    {
        buffer.append("users/self/triggers");
        return false;
    }

    public GPrimitive m_root;
}
