package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class PickupMessageRequest extends JsonCommand
{
    public PickupMessageRequest(HandoffSink listener, String requestInviteCode, String foreignId, String message)
    {
        this.listener = listener;
        this.requestInviteCode = requestInviteCode;
        this.foreignId = foreignId;
        this.message = message;
    }

    /**
     * (BaseApiRequest) Method type to use for the request.
     *
     * @return Method type to use.
     */
    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    /**
     * (BaseApiRequest) Get post contents for request.
     *
     * @return Post contents.
     */
    @Override
    public String post()
    {
        GPrimitive prim = new Primitive(2);
        // foreign_id takes priority, and request_invite_code is sent only when the foreign id is
        // empty. The two are never both sent.
        if (!Helpers.isEmpty(this.foreignId)) {
            prim.put(Helpers.staticString("foreign_id"), this.foreignId);
        } else {
            prim.put(Helpers.staticString("request_invite_code"), this.requestInviteCode);
        }
        // msg is always included, even when null.
        prim.put(Helpers.staticString("msg"), this.message);

        return JsonSerializer.toString(prim);
    }

    /**
     * (BaseApiRequest) Appends the string representation of any instance parameters.
     *
     * @return True if request used instance variables, false otherwise.
     */
    @Override
    public boolean url(StringBuilder sb)
    {
        boolean retVal = false;

        // The path is fixed with no instance values, so false is returned.
        sb.append("pickup/append_message");

        return retVal;
    }

    //! Request invite code.
    public String requestInviteCode;

    //! Foreign id.
    public String foreignId;

    //! Message to send to requestor.
    public String message;
}
