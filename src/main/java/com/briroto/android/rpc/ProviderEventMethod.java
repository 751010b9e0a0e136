package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * A request the provider answers from outside the rpc package (get_favorites, get_social_tokens,
 * pairing_request). The handler raises type 3 on the provider sink with the given code and
 * [connection, arguments] as extra; the provider's listener answers on that connection.
 */
public class ProviderEventMethod implements GRpcMethod
{
    public static final int GET_FAVORITES = 8;
    public static final int GET_SOCIAL_TOKENS = 0x10;
    public static final int PAIRING_REQUEST = 0x20000;

    private final String _name;
    private final int _code;

    public ProviderEventMethod(String name, int code)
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
        GPrimitive message = RpcMessages.createMessage(getName());
        if (null != params && params.length() > 0)
        {
            message.put(Helpers.staticString("arguments"), (GPrimitive)params.at(0));
        }
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        RpcMessages.providerUnpackSink(params).eventsOccurred(RpcMessages.providerUnpackBriroto(params), 3, _code,
                RpcMessages.packParameters(connection, message.get(Helpers.staticString("arguments"))));
    }
}
