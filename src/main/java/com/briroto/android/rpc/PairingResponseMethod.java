package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * pairing_response: the user's answer to a pairing_request. params are [briroto, code,
 * response] (response: 1 paired, 2 refused/dismissed). The peer raises type 2, code 0x20000 with
 * the arguments.
 */
public class PairingResponseMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("pairing_response");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("code"), (String)params.at(1));
        arguments.put(Helpers.staticString("response"), (GPrimitive)params.at(2));
        message.put(Helpers.staticString("arguments"), arguments);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        if (null == arguments) return;
        GEventSink sink = RpcMessages.consumerUnpackSink(params);
        sink.eventsOccurred(null, 2, 0x20000, arguments);
    }
}
