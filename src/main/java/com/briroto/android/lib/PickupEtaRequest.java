/*
 * Builds a POST request to pickup/set_eta that reports an ETA in minutes for a pickup. The pickup
 * is identified either by a foreign id or by a request invite code. No base-level API parameters
 * are appended.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PickupEtaRequest extends JsonCommand
{
    public PickupEtaRequest(HandoffSink listener,
                            String inviteCode,
                            String foreignId,
                            long etaMinutes)
    {
        this.listener = listener;
        _inviteCode = inviteCode;
        _foreignId = foreignId;
        _etaMinutes = etaMinutes;
    }

    @Override
    public String post()
    {
        GPrimitive primitive = new Primitive(2);
        // A foreign id that is not empty wins, and the invite code is then left out. For example,
        // with a null foreign id and an ETA of 5, the body holds request_invite_code and
        // eta_minutes = 5.
        if (!Helpers.isEmpty(_foreignId))
        {
            primitive.put(Helpers.staticString("foreign_id"), _foreignId);
        }
        else
        {
            primitive.put(Helpers.staticString("request_invite_code"), _inviteCode);
        }
        // eta_minutes is always sent, whichever identifier was chosen.
        primitive.put(Helpers.staticString("eta_minutes"), _etaMinutes);

        return JsonSerializer.toString(primitive);
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("pickup/set_eta");
        // Returning false leaves the base-level API parameters off the URL.
        return false;
    }

    public String _inviteCode;
    public String _foreignId;
    public long _etaMinutes;

}
