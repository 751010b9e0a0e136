/*
 * Builds one flat list where each "User" row is followed straight away by a "Ticket" row for each
 * of that user's tickets. Tickets therefore appear grouped under their owner, in enumeration
 * order.
 */
package com.briroto.android.debug.views;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.debug.ActivityOMExplorer;
import com.briroto.android.lib.DebugFormatter;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.GUserPrivate;

import java.util.Enumeration;
import java.util.Vector;

public class ActivityOMUsers extends ActivityOMListBase implements ActivityOMBase
{
    @Override
    public void update() throws Exception
    {
        final Vector items = this.items;
        items.clear();
        try
        {
            final Enumeration<GUser> users = ActivityOMExplorer._briroto.getUserManager().getUsers().elements();
            while (users.hasMoreElements())
            {
                // A new ItemInfo is made for each row, so rows never share an object even though
                // the variable is reused.
                ItemInfo item = new ItemInfo();
                item._title = "User";
                final GUserPrivate user = (GUserPrivate)users.nextElement();
                item._data = DebugFormatter.user(user, ActivityOMExplorer._briroto);
                items.add(item);

                // Tickets come from the user, not from the history manager, so only tickets
                // attached to a user are listed here.
                final Enumeration<GTicket> tickets = user.getTickets().elements();
                while (tickets.hasMoreElements())
                {
                    final GTicketPrivate ticket = (GTicketPrivate)tickets.nextElement();
                    item = new ItemInfo();
                    item._title = "Ticket";
                    item._data = DebugFormatter.ticket(ticket, ActivityOMExplorer._briroto);
                    items.add(item);
                }
            }
        }
        finally
        {
            // Runs even if formatting throws partway, so the rows added so far are shown.
            adapter.notifyDataSetChanged();
        }
    }
}
