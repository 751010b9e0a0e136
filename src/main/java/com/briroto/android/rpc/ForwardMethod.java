package com.briroto.android.rpc;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * A request whose answer is a list method (get_recent_tickets -> recent_tickets_list, get_cards
 * -> cards_list, get_destinations -> destinations_list). The consumer sends its primitive
 * parameters as the "arguments" array; the provider runs the reply's call with
 * [briroto, arguments...] on the same connection.
 */
public class ForwardMethod implements GRpcMethod
{
    private final String _name;
    private final GRpcMethod _reply;

    public ForwardMethod(String name, GRpcMethod reply)
    {
        _name = name;
        _reply = reply;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(1);
        int count = (null == params) ? 0 : params.length();
        for (int i = 0; i < count; ++i)
        {
            arguments.put((GPrimitive)params.at(i));
        }
        message.put(Helpers.staticString("arguments"), arguments);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GVector<Object> replyParams = new GVector<Object>();
        replyParams.addElement(RpcMessages.providerUnpackBriroto(params));
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        int count = (null == arguments) ? 0 : arguments.size();
        for (int i = 0; i < count; ++i)
        {
            replyParams.addElement(arguments.get(i));
        }
        _reply.call(gateway, connection, replyParams);
    }
}
