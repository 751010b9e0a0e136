package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Sends a ticket's track from the consumer to the provider. Unlike location_update, no code or id
 * goes with it.
 */
public class ConsumerLocationMethod
    implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("consumer_location_data");
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection conn,
                     GArray<Object> params)
    {
        // Unpack track
        GTicket ticket = (GTicket)params.at(0);
        // The ticket is at index 0. A null ticket sends nothing.
        if(ticket == null)
        {
            return;
        }
        // encodeTrack fills this primitive in place.
        GPrimitive track = CoreFactory.createPrimitive(1);
        MessageTrack.encodeTrack(ticket, track);
        if(track == null)
        {
            return;
        }

        // Send message
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        body.put(Helpers.staticString("track"), track);
        message.put(Helpers.staticString("body"), body);
        gateway.sendData(conn, message);
    }

    /**
     * Uses the provider sink, because this message travels toward the provider.
     */
    @Override
    public void handle(GMessageGateway gateway,
                       GConnection conn,
                       GPrimitive msg,
                       GArray<Object> params)
    {
        // Unpack event sink
        GEventListener sink = RpcMessages.providerUnpackSink(params);

        // Handle method
        GPrimitive body = msg.get(Helpers.staticString("body"));
        if(body == null)
        {
            return;
        }
        GPrimitive track = body.get(Helpers.staticString("track"));
        // No event fires without a body and a track. The whole body, not just the track, is the
        // payload.
        if(track == null)
        {
            return;
        }

        sink.eventsOccurred(null,
                            3,
                            4096,
                            body);
    }
}
