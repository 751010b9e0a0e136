package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Tells the other side how stopping a card share ended. The result is "success" when no reason is
 * supplied, otherwise "failed" together with the reason.
 */
public class StopSharingCardResponseMethod
    implements GRpcMethod
{
    public static String stopSharingResponseName()
    {
        return Helpers.staticString("stop_sharing_to_card_response");
    }

    @Override
    public String getName()
    {
        return stopSharingResponseName();
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection conn,
                     GArray<Object> params)
    {
        // A null params array, or one too short to hold index 1, means success. Otherwise the
        // reason string is read from index 1.
        String reason = null;
        int length = (params != null) ? params.length() : 0;
        if (length>1)
        {
            GPrimitive primitive = (GPrimitive)params.at(1);
            reason = primitive.getString();
        }

        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        if (null != reason)
        {
            body.put(Helpers.staticString("result"), Helpers.staticString("failed"));
            body.put(Helpers.staticString("reason"), reason);
        }
        else
        {
            body.put(Helpers.staticString("result"), Helpers.staticString("success"));
        }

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
        GPrimitive body = msg.get(Helpers.staticString("body"));
        // A message with no body raises no event.
        if (body == null)
        {
            return;
        }

        // The sink gets the whole body, with result and, when present, reason, as the event
        // payload.
        sink.eventsOccurred(null, 2, 33554432, body);
    }
}
