package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * error_response: tells the peer that a method it called failed. Parameters are the failed
 * method's name, the error (a primitive holding one of RpcErrors) and an optional value (the id
 * or code the request named).
 */
public class ErrorMethod implements GRpcMethod
{
    public static String methodName()
    {
        return ErrorMethodNames.errorName();
    }

    public static String errorName()
    {
        return ErrorMethodNames.errorName();
    }

    @Override
    public String getName()
    {
        return methodName();
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("method"), (String)params.at(0));
        if (null != params.at(1))
        {
            arguments.put(Helpers.staticString("error"), (GPrimitive)params.at(1));
        }
        if (params.length() > 2 && params.at(2) instanceof String)
        {
            arguments.put(Helpers.staticString("value"), (String)params.at(2));
        }
        message.put(Helpers.staticString("arguments"), arguments);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        if (null == arguments)
        {
            return;
        }
        // The sink is the last relay parameter on both ends (consumer: [sink], provider: [briroto, sink]).
        ((GEventSink)params.at(params.length() - 1)).eventsOccurred(null, 1, 8, arguments);
    }
}
