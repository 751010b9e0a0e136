package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Same wire name and body layout as LocationUpdateMethod, except the track is built with
 * encodeTrackLegacy. The receiver cannot tell the two apart by name alone.
 */
public class LegacyLocationUpdateMethod implements GRpcMethod
{
    @Override
    public String getName() { return Helpers.staticString("location_update"); }

    @Override
    public void call(GMessageGateway gateway,
            GConnection conn,
            GArray<Object> params)
    {
        // unpack track
        GTicket ticket = (GTicket)params.at(1);
        String code = (String)params.at(2);
        String id = (String)params.at(3);
        if(ticket == null)
        {
            return;
        }
        GPrimitive track = CoreFactory.createPrimitive(1);
        MessageTrack.encodeTrackLegacy(ticket, track);
        if(track == null)
        {
            return;
        }

        // send message
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        if(code != null)
        {
            body.put(Helpers.staticString("code"), code);
        }
        if(id != null)
        {
            body.put(Helpers.staticString("id"), id);
        }
        body.put(Helpers.staticString("track"), track);
        message.put(Helpers.staticString("body"), body);
        gateway.sendData(conn, message);
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection conn,
                       GPrimitive msg,
                       GArray<Object> params)
    {
        // unpack event sink
        GEventListener sink = RpcMessages.consumerUnpackSink(params);

        // handle method
        GPrimitive body = msg.get(Helpers.staticString("body"));
        if(body == null)
        {
            return;
        }
        String id = body.getString(Helpers.staticString("id"));
        String code = body.getString(Helpers.staticString("code"));
        // The event needs at least one of id or code, plus a track. The sink gets the whole body.
        if((id == null) && (code == null))
        {
            return;
        }
        GPrimitive track = body.get(Helpers.staticString("track"));
        if(track == null)
        {
            return;
        }

        sink.eventsOccurred(null,
                2,
                524288,
                body);
    }
}
