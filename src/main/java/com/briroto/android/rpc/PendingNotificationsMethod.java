/*
 * Implements an RPC method that sends a bare "get_pending_notifications" request. On receipt, it
 * raises an event on the sink from the relay with type 3, detail 4 and the connection as extra,
 * leaving the sink to answer.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

public class PendingNotificationsMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("get_pending_notifications");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> relay)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(relay);

        RpcMessages.providerUnpackSink(relay).eventsOccurred(briroto, 3, 4, connection);
    }
}
