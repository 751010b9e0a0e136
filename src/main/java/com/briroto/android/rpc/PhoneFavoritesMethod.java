package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class PhoneFavoritesMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("get_phone_favorites");
    }

    /**
     * Sends only the method name; p is not read on the calling side.
     */
    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        // No automatic parameters inspection is needed
        gateway.sendData(connection, RpcMessages.createMessage(getName()));
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive method, GArray<Object> p)
    {
        // The handling side expects the Briroto instance at index 0 of p.
        PhoneFavoritesListener.fetchFavorites(gateway, connection, RpcMessages.providerUnpackBriroto(p));
    }
}
