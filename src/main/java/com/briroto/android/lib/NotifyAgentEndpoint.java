/*
 * Builds a POST request to task/notify_agent whose JSON body carries two fields, invite_code and
 * template, both taken from the constructor.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class NotifyAgentEndpoint extends JsonCommand {

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        // The body is rebuilt on every post() call, so changing inviteCode or template after
        // construction changes what is sent.
        GPrimitive data = new Primitive(2);
        data.put(Helpers.staticString("invite_code"), inviteCode);
        data.put(Helpers.staticString("template"), template);
        return JsonSerializer.toString(data);
    }

    @Override
    public boolean url(StringBuilder s)
    {
        s.append("task/notify_agent");
        return false;
    }

    public String inviteCode;
    public String template;

    public NotifyAgentEndpoint(String inviteCode, String template) {
        super();
        this.inviteCode = inviteCode;
        this.template = template;
    }
}
