package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Sends the provider's full card list to the consumer, which decodes it and posts it as a single
 * event.
 */
public class CardsListMethod
    implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("cards_list");
    }


    @Override
    public void call(GMessageGateway gateway,
                     GConnection conn,
                     GArray<Object> params)
    {
        GBrirotoPrivate brirotoPrivate = RpcMessages.providerUnpackBriroto(params);

        // Every card from the card manager is included. The message is sent even when there are
        // none.
        GArray<GCard> cards = brirotoPrivate.getCardManager().getCards();

        // Prepare output
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        CardCodec.encodeCards(cards, body);
        message.put(Helpers.staticString("body"), body);

        gateway.sendData(conn, message);
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection conn,
                       GPrimitive msg,
                       GArray<Object> params)
    {
        // Unpack event sink
        GEventListener sink = RpcMessages.consumerUnpackSink(params);

        // Handle method
        GVector<GCard> receivedCards = new GVector<GCard>();
        GPrimitive body = msg.get(Helpers.staticString("body"));
        // No body means no event, so listeners are not told about an empty list in this case.
        if (body == null)
        {
            return;
        }

        // Decoded cards go into a vector created for this call and handed to the sink.
        CardCodec.decodeCards(receivedCards, body);

        sink.eventsOccurred(null,
                            2,
                            8388608,
                            receivedCards);
    }
}
