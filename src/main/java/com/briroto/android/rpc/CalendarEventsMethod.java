package com.briroto.android.rpc;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCalendarEvent;

import java.util.AbstractCollection;

/**
 * calendar_events_list: answer to get_calendar_events, sent by CalendarSnapshotListener. params are [briroto, events]; each event goes as its ticket. The consumer raises type 2, code 1.
 */
public class CalendarEventsMethod implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("calendar_events_list");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> params)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        for (Object event : (AbstractCollection<?>)params.at(1))
        {
            GPrimitive item = CoreFactory.createPrimitive(2);
            InviteCodec.encodeTicket(((GCalendarEvent)event).toTicket(), item);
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
        sink.eventsOccurred(null, 2, 1, tickets);
    }
}
