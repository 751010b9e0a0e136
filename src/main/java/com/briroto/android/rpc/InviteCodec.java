package com.briroto.android.rpc;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * Tickets, invites and places on the RPC link, in the core's own persisted form (GPersistable
 * encode/decode), so both ends read what the other wrote.
 */
public class InviteCodec
{
    public static void encodeTicket(GTicket ticket, GPrimitive dest)
    {
        ((GPersistable)ticket).encode(dest, 0);
    }

    public static void decodeTicket(GTicketPrivate ticket, GPrimitive src)
    {
        ticket.decode(src);
    }

    /**
     * Appends one object per ticket to the array dest. gone asks for the ongoing tickets only
     * (expired ones are left out); bufferedOnly asks for the short form: unless it is set, each
     * ticket also carries "stats": the viewer and viewing counts of its invites, which the
     * persisted form leaves out. The watch asks (true, false) for its recents and (false, true)
     * for its active-ticket notifications.
     */
    public static void encodeTickets(GArray<GTicket> tickets, GPrimitive dest, boolean bufferedOnly, boolean gone)
    {
        int count = tickets.length();
        for (int i = 0; i < count; ++i)
        {
            GTicket ticket = tickets.at(i);
            if (gone && !ticket.isActive())
            {
                continue;
            }
            GPrimitive item = CoreFactory.createPrimitive(2);
            ((GPersistable)ticket).encode(item, 0);
            if (!bufferedOnly)
            {
                GPrimitive stats = CoreFactory.createPrimitive(1);
                GArray<GInvite> invites = ticket.getInvites();
                int inviteCount = invites.length();
                for (int j = 0; j < inviteCount; ++j)
                {
                    GPrimitive counts = CoreFactory.createPrimitive(2);
                    counts.put(Helpers.staticString("viewers"), (long)invites.at(j).getViewers());
                    counts.put(Helpers.staticString("viewing"), (long)invites.at(j).getViewing());
                    stats.put(counts);
                }
                item.put(Helpers.staticString("stats"), stats);
            }
            dest.put(item);
        }
    }

    public static void decodeTickets(GVector<GTicket> tickets, GPrimitive src)
    {
        int count = src.size();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive item = src.get(i);
            GTicketPrivate ticket = LibFactory.createTicket(false);
            ticket.decode(item);
            GPrimitive stats = item.get(Helpers.staticString("stats"));
            if (null != stats)
            {
                GArray<GInvite> invites = ticket.getInvites();
                int inviteCount = Math.min(invites.length(), stats.size());
                for (int j = 0; j < inviteCount; ++j)
                {
                    GInvitePrivate invite = (GInvitePrivate)invites.at(j);
                    invite.setViewers((int)stats.get(j).getLong(Helpers.staticString("viewers")));
                    invite.setViewing((int)stats.get(j).getLong(Helpers.staticString("viewing")));
                }
                // Marks a list sent with stats (see ActivityHelpers.checkForStats on the watch).
                ticket.setProperty(0, 0, Helpers.staticString("stats"), CoreFactory.createPrimitive(true));
            }
            tickets.addElement(ticket);
        }
    }

    public static void encodeInvite(GInvite invite, GPrimitive dest)
    {
        ((GPersistable)invite).encode(dest, 0);
    }

    public static void decodeInvite(GInvitePrivate invite, GPrimitive src)
    {
        invite.decode(src);
    }

    public static void encodePlace(GPlace place, GPrimitive dest)
    {
        ((GPersistable)place).encode(dest, 0);
    }

    public static void decodePlace(GPlacePrivate place, GPrimitive src)
    {
        place.decode(src);
    }
}
