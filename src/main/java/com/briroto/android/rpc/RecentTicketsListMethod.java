/*
 * Transfers the list of recent tickets. On the providing side, call walks the briroto's ticket
 * history and keeps tickets started within the last two days. It leaves out card tickets for
 * consumers below protocol 1.6 and sends the rest encoded under "body". handle decodes that body
 * into a vector of tickets and raises them to the consumer sink as one event.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class RecentTicketsListMethod implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("recent_tickets_list");
    }

    @Override
    public void call(GMessageGateway gateway,
                     GConnection connection,
                     GArray<Object> parameters) {

        // Two days: 1000 × 60 × 60 × 24 × 2 = 172,800,000 ms.
        final long HISTORY_WINDOW = 1000L * 60L * 60L * 24L * 2L;

        GBriroto briroto = RpcMessages.providerUnpackBriroto(parameters);
        // Parameters hold the briroto at 0, then two boolean primitives that only steer
        // InviteCodec.encodeTickets.
        boolean bufferedOnly = ((GPrimitive) parameters.at(1)).getBool();
        boolean gone = ((GPrimitive) parameters.at(2)).getBool();

        // Consumers older than 1.6 do not get tickets that belong to a card.
        double protocolVersion = connection.getProtocol().getConsumerVersion();
        boolean oldVersion = protocolVersion < 1.6;

        GArray<GTicket> history = briroto.getHistoryManager().getTickets();
        int length = history.length();
        GVector<GTicket> tickets = new GVector<>( length );

        for( int ii = 0; ii < length; ii++ )
        {
            GTicket t = history.at( ii );
            if( !oldVersion || null == t.getProperty(0, Helpers.staticString("card_id")) )
            {
                // A ticket qualifies if it started after now minus the window. The first
                // considered ticket that fails ends the loop, so later history entries are never
                // examined. Card tickets skipped for old consumers do not end it.
                if( t.getStartTime() > briroto.getTime() - HISTORY_WINDOW )
                {
                    tickets.addElement( t );
                }
                else
                {
                    break;
                }
            }
        }

        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        InviteCodec.encodeTickets(tickets, body, bufferedOnly, gone);
        message.put(Helpers.staticString("body"), body);
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway,
                       GConnection connection,
                       GPrimitive body,
                       GArray<Object> parameters) {

        GEventListener sink = RpcMessages.consumerUnpackSink(parameters);
        GVector<GTicket> recentTickets = new GVector<GTicket>();
        GPrimitive array = body.get(Helpers.staticString("body"));
        // A missing "body" returns early and raises no event.
        if (array == null) return;
        InviteCodec.decodeTickets(recentTickets, array);

        sink.eventsOccurred(null, 2, 2048, recentTickets);
    }
}
