package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * favorites_list: the provider sends the favorites of params[0] (the Briroto) as tickets; the consumer raises type 2, code 8 with them.
 */
public class FavoritesListMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("favorites_list");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        InviteCodec.encodeTickets(RpcMessages.providerUnpackBriroto(params).getFavoritesManager().getFavorites(), body, false, false);
        message.put(Helpers.staticString("body"), body);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GEventSink sink = RpcMessages.consumerUnpackSink(params);
        GPrimitive array = message.get(Helpers.staticString("body"));
        // A reply without "body" raises no event.
        if (null == array) return;
        GVector<GTicket> tickets = new GVector<GTicket>();
        InviteCodec.decodeTickets(tickets, array);
        sink.eventsOccurred(null, 2, 8, tickets);
    }
}
