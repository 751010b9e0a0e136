package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GPhoneFavorite;

/**
 * phone_favorites_list: answer to get_phone_favorites, sent by PhoneFavoritesListener. params are [briroto, GArray<GPhoneFavorite>]; each favorite goes as its ticket. The consumer raises type 2, code 4.
 */
public class PhoneFavoritesReply implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("phone_favorites_list");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        GArray<GPhoneFavorite> favorites = (GArray<GPhoneFavorite>)params.at(1);
        int count = favorites.length();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive item = CoreFactory.createPrimitive(2);
            InviteCodec.encodeTicket(favorites.at(i).toTicket(), item);
            body.put(item);
        }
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
        sink.eventsOccurred(null, 2, 4, tickets);
    }
}
