/*
 * Streams a JSON ticket list, tracking events by nesting depth. The top-level "result" and the
 * depth-2 time and error fields are read here. Each object opening at depth 4 hands parsing to a
 * new TicketJsonHandler pushed on the handler stack. The previous ticket is committed when the
 * next one begins, and the last one when the depth-3 array closes. Committed tickets are collected
 * in ticketList, both in order and by id.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

public final class TicketListParser extends BaseJsonHandler
{
    public final GBrirotoPrivate briroto;
    public final ContextHolder ticketList;
    public TicketJsonHandler currentTicketHandler;

    public TicketListParser(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;
        this.ticketList = new ContextHolder();
    }

    @Override
    public final boolean endArray(int depth)
    {
        if (3 == depth)
        {
            // Closing the array commits the last ticket, which no following startObject would
            // otherwise commit.
            this.commitTicket();
        }
        return true;
    }

    @Override
    public final boolean endObject(int depth)
    {
        if (1 == depth)
        {
            this.handlerStack.popHandler();
        }
        return true;
    }

    @Override
    public final boolean primitive(int depth, GJsonPrimitive name)
    {
        switch (depth)
        {
        case 1:
            if (this.currentKey.equals("result"))
            {
                result = name.ownString(true);
            }
            break;

        case 2:
            if (this.currentKey.equals("time"))
            {
                this.time = name.getLong();
            }
            else if (this.currentKey.equals("error"))
            {
                this.error = name.ownString(true);
            }
            else if (this.currentKey.equals("error_detail"))
            {
                this.errorDetail = name.ownString(true);
            }
            break;
        }
        return true;
    }

    @Override
    public final boolean startObject(int depth)
    {
        if (4 == depth)
        {
            // The previous ticket is committed before its handler is replaced, since only
            // currentTicketHandler refers to it.
            this.commitTicket();
            this.currentTicketHandler = new TicketJsonHandler(this.handlerStack);
            this.handlerStack.pushHandler(this.currentTicketHandler, 1);
        }
        return true;
    }

    public final void commitTicket()
    {
        if (null != this.currentTicketHandler)
        {
            GTicket ticket = this.currentTicketHandler.inviteTicket;
            String id = ticket.getId();
            // Tickets with an empty id are skipped. A repeated id is appended to _items again,
            // while the map keeps the later ticket.
            if (!Helpers.isEmpty(id))
            {
                this.ticketList._items.addElement(ticket);
                this.ticketList._entries.put(id, ticket);
                if (ticket.isMine())
                {
                    // _lastTime becomes the largest last-activity time over the user's own tickets
                    // only. For example, own tickets at 100 and 250 leave it at 250 whatever other
                    // tickets hold.
                    this.ticketList._lastTime = Math.max(this.ticketList._lastTime, this.currentTicketHandler.lastActivityTime);
                }
            }
        }
    }
}
