package com.briroto.android.rpc;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * A command on one of the phone's own tickets: expire_ticket (params [ticket id]) and
 * modify_ticket (params [ticket, flags]; flags bit 1: the ticket's duration is the new duration).
 * The provider raises type 3 with the given code and [connection, {id, duration, flags}] as extra;
 * its listener applies it to the ticket.
 */
public class TicketCommandMethod implements GRpcMethod
{
    public static final int EXPIRE_TICKET = 0x40;
    public static final int MODIFY_TICKET = 0x80;
    public static final long MODIFY_DURATION = 1;

    private final String _name;
    private final int _code;

    public TicketCommandMethod(String name, int code)
    {
        _name = name;
        _code = code;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        if (null == params)
        {
            return;
        }
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        Object target = params.at(0);
        if (target instanceof GTicket)
        {
            arguments.put(Helpers.staticString("id"), ((GTicket)target).getId());
            arguments.put(Helpers.staticString("duration"), ((GTicket)target).getDuration());
        }
        else
        {
            arguments.put(Helpers.staticString("id"), (String)target);
        }
        if (params.length() > 1)
        {
            arguments.put(Helpers.staticString("flags"), ((GPrimitive)params.at(1)).getLong());
        }
        GPrimitive message = RpcMessages.createMessage(getName());
        message.put(Helpers.staticString("arguments"), arguments);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        if (null == arguments || null == arguments.getString(Helpers.staticString("id")))
        {
            return;
        }
        RpcMessages.providerUnpackSink(params).eventsOccurred(RpcMessages.providerUnpackBriroto(params), 3, _code,
                RpcMessages.packParameters(connection, arguments));
    }
}
