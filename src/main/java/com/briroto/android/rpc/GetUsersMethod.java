package com.briroto.android.rpc;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Consumer-side sender and provider-side handler for get_users. The provider answers by running
 * UsersListMethod on the same connection.
 */
public class GetUsersMethod
    implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("get_users");
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection conn,
                     GArray<Object> params)
    {
        // The collection is at index 0 and the expired flag at index 1. Both are forwarded exactly
        // as given.
        GPrimitive collection = (GPrimitive) params.at(0);
        GPrimitive expired = (GPrimitive) params.at(1);

        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("collection"), collection);
        arguments.put(Helpers.staticString("expired"), expired);
        message.put(Helpers.staticString("arguments"), arguments);
        gateway.sendData(conn, message);
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection conn,
                       GPrimitive msg,
                       GArray<Object> params)
    {
        GBrirotoPrivate brirotoPrivate = RpcMessages.providerUnpackBriroto(params);

        GPrimitive arguments = msg.get(Helpers.staticString("arguments"));
        GPrimitive collection = null;
        GPrimitive expired = null;
        if (arguments != null)
        {
            collection = arguments.get(Helpers.staticString("collection"));
            expired = arguments.get(Helpers.staticString("expired"));
        }

        // If either argument is missing, the collection defaults to "standalone" and expired
        // defaults to true. A request with no arguments still gets an answer.
        if (null == collection)
        {
            collection = CoreFactory.createPrimitive(Helpers.staticString("standalone"));
        }

        if (null == expired)
        {
            expired = CoreFactory.createPrimitive(true);
        }

        UsersListMethod method = new UsersListMethod();
        method.call(gateway, conn, RpcMessages.packParameters(brirotoPrivate, collection, expired));
    }
}
