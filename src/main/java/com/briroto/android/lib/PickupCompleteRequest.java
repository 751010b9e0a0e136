/*
 * Ends a pickup session by POSTing to pickup_session/complete_session a JSON object whose only
 * field, request_invite_code, carries the constructor's code; the reply goes to the given
 * HandoffSink.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PickupCompleteRequest extends JsonCommand
{
    public PickupCompleteRequest(HandoffSink responseListener, String inviteCode)
    {
        listener = responseListener;
        this.inviteCode = inviteCode;
    }

    @Override
    public boolean url(StringBuilder out)
    {
        out.append("pickup_session/complete_session");
        return false;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        GPrimitive result = new Primitive(2);
        result.put(Helpers.staticString("request_invite_code"), inviteCode);
        return JsonSerializer.toString(result);
    }

    public String inviteCode;
}
