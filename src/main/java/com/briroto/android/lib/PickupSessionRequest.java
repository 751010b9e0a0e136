/*
 * Builds a POST to pickup_bridge/start_pickup_session whose JSON body holds only the invite code
 * under request_invite_code; the listener is stored on the inherited listener field.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PickupSessionRequest extends JsonCommand
{
    public PickupSessionRequest(HandoffSink listener, String inviteCode)
    {
        super();

        this.listener = listener;
        _inviteCode = inviteCode;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(final StringBuilder url)
    {
        url.append("pickup_bridge/start_pickup_session");
        // Returns false because nothing beyond the fixed path is appended.
        return false;
    }

    @Override
    public String post()
    {
        GPrimitive data = new Primitive(2);
        data.put(Helpers.staticString("request_invite_code"), _inviteCode);
        return JsonSerializer.toString(data);
    }

    public String _inviteCode;
}
