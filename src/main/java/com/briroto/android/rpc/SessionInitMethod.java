/*
 * Implements an RPC method that sends the brand string from the first parameter under "arguments",
 * and on receipt stores it on the connection.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class SessionInitMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("session_init");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        String brand = (String)params.at(0);

        GPrimitive message = RpcMessages.createMessage(getName());
        // Keyed primitive holding the arguments
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("brand"), brand);
        message.put(Helpers.staticString("arguments"), arguments);

        gateway.sendData(connection, message);
    }

    @Override
    public void handle(final GMessageGateway gateway, final GConnection connection, GPrimitive message, GArray<Object> relay)
    {
        GPrimitive arguments;
        String brand;

        arguments = message.get(Helpers.staticString("arguments"));
        if (arguments != null)
        {
            brand = arguments.getString(Helpers.staticString("brand"));
            // If the arguments map or the brand is missing, the connection keeps whatever brand it
            // already had, which TicketSendMethod later copies onto invites.
            if (brand != null)
            {
                connection.setBrand(brand);
            }
        }
    }
}
