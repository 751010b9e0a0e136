package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * session_request: the consumer sends it as soon as its link is up, with its protocol version.
 * The provider records the version and answers with the same method; on that answer the consumer
 * tells its listeners the session is ready (type 1, code 1).
 */
public class SessionRequestMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("session_request");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("version"), RpcConstants.PROTOCOL_VERSION);
        message.put(Helpers.staticString("arguments"), arguments);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        // The provider relays [briroto, sink], the consumer only [sink].
        if (params.length() > RpcMessages.PROVIDER_PARAM_0)
        {
            GPrimitive arguments = message.get(Helpers.staticString("arguments"));
            if (null != arguments && arguments.hasKey(Helpers.staticString("version")))
            {
                connection.getProtocol().setConsumerVersion(arguments.getDouble(Helpers.staticString("version")));
            }
            gateway.sendData(connection, RpcMessages.createMessage(getName()));
            RpcMessages.providerUnpackSink(params).eventsOccurred(RpcMessages.providerUnpackBriroto(params), 1, 1, connection);
        }
        else
        {
            GEventSink sink = RpcMessages.consumerUnpackSink(params);
            sink.eventsOccurred(null, 1, 1, connection);
        }
    }
}
