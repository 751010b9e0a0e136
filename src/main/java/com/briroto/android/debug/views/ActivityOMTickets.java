/*
 * Rebuilds the list with one "Ticket" row for each ticket in the history manager, in its
 * enumeration order, with text from DebugFormatter.ticket.
 */
package com.briroto.android.debug.views;

import com.briroto.android.api.GTicket;
import com.briroto.android.debug.ActivityOMExplorer;
import com.briroto.android.lib.DebugFormatter;
import com.briroto.android.lib.GHistoryManagerPrivate;
import com.briroto.android.lib.GTicketPrivate;

import java.util.Enumeration;
import java.util.Vector;

public class ActivityOMTickets extends ActivityOMListBase
{
    @Override
    public void update() throws Exception
    {
        final Vector items = this.items;
        items.clear();
        try
        {
            // The cast requires the history manager to be a GHistoryManagerPrivate; otherwise
            // update throws, and finally still refreshes the adapter.
            final GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)ActivityOMExplorer._briroto.getHistoryManager();
            final Enumeration<GTicket> tickets = historyManager.getTickets().elements();
            while (tickets.hasMoreElements())
            {
                final GTicketPrivate ticket = (GTicketPrivate)tickets.nextElement();
                final ItemInfo item = new ItemInfo();
                item._title = "Ticket";
                item._data = DebugFormatter.ticket(ticket, ActivityOMExplorer._briroto);
                items.add(item);
            }
        }
        finally
        {
            // Runs even when an exception escapes, so the cleared or partly filled list is always
            // shown.
            adapter.notifyDataSetChanged();
        }
    }
}
