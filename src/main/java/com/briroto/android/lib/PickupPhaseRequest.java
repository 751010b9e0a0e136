/*
 * Builds a POST request to pickup/set_phase. The JSON body always carries the phase and names the
 * target by exactly one identifier: the foreign id when it is non-empty, otherwise the invite
 * code. The constructor stores the listener on the inherited listener field.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PickupPhaseRequest
    extends JsonCommand
{
    public String phase;
    public String requestInviteCode;
    public String foreignId;

    public PickupPhaseRequest(HandoffSink listener, String phase, String requestInviteCode, String foreignId)
    {
        this.listener = listener;
        this.phase = phase;
        this.requestInviteCode = requestInviteCode;
        this.foreignId = foreignId;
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

        // Foreign id takes precedence. A null or empty foreignId falls back to request_invite_code
        // even if that code is itself empty.
        if (!Helpers.isEmpty(foreignId))
            data.put(Helpers.staticString("foreign_id"), foreignId);
        else
            data.put(Helpers.staticString("request_invite_code"), requestInviteCode);

        data.put(Helpers.staticString("phase"), phase);

        return JsonSerializer.toString(data);
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("pickup/set_phase");
        return false;
    }
}
