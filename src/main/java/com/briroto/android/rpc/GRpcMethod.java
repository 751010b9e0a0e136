package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

/**
 * One RPC method, looked up by its wire name. call() builds and sends the message on the invoking
 * side; handle() reads an arriving message with that name on the receiving side.
 */
public interface GRpcMethod
{
    String getName();

    void call(GMessageGateway gateway, GConnection connection, GArray<Object> params);

    void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params);
}
