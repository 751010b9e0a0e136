package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GCardPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * card_details: answer to get_card_details. params are [briroto, id, members, invites]
 * (primitives); the card with that id goes with its members when members is true. An unknown
 * card is answered with INVALID_BODY. The consumer raises type 2, code 0x1000000 with the card.
 */
public class CardDetailsReply implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("card_details");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(params);
        String id = ((GPrimitive)params.at(1)).getString();
        boolean members = ((GPrimitive)params.at(2)).getBool();
        GCard card = briroto.getCardManager().findCardByCardId(id);
        if (null == card)
        {
            connection.getProtocol().call(gateway, connection, ErrorMethod.methodName(),
                    RpcMessages.packParameters(getName(), CoreFactory.createPrimitive(RpcErrors.INVALID_BODY()), id));
            return;
        }
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        CardCodec.encodeCard(card, body, members);
        message.put(Helpers.staticString("body"), body);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params)
    {
        GEventSink sink = RpcMessages.consumerUnpackSink(params);
        GPrimitive body = message.get(Helpers.staticString("body"));
        if (null == body) return;
        GCardPrivate card = LibFactory.createCard();
        CardCodec.decodeCard(card, body);
        sink.eventsOccurred(null, 2, 0x1000000, card);
    }
}
