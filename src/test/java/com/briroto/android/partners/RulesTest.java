package com.briroto.android.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.GInvitePrivate;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.android.rpc.InviteCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The RPC link's encoding of tickets, which the watches rest on. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RulesTest
{
    private static GVector<GTicket> overTheLink(GVector<GTicket> tickets, boolean shortForm, boolean activeOnly)
    {
        GPrimitive wire = CoreFactory.createPrimitive(1);
        InviteCodec.encodeTickets(tickets, wire, shortForm, activeOnly);
        GVector<GTicket> back = new GVector<>();
        InviteCodec.decodeTickets(back, JsonSerializer.toPrimitive(JsonSerializer.toString(wire)));
        return back;
    }

    /**
     * Tickets to the watch and back as JSON: the full form carries each invite's viewer counts
     * and marks the list, the short form leaves them out, and asking for active ones drops the
     * rest.
     */
    @Test
    public void ticketsEncodeBothWays() throws Exception
    {
        try (Shares shares = new Shares())
        {
            ((GInvitePrivate)shares.mine.getInvites().at(0)).setViewers(3);
            GVector<GTicket> tickets = new GVector<>();
            tickets.add(shares.mine);
            tickets.add(shares.favorite);

            GVector<GTicket> full = overTheLink(tickets, false, true);
            assertEquals(1, full.size());
            GTicket ticket = full.get(0);
            assertEquals("Late", ticket.getMessage());
            assertEquals(shares.mine.getId(), ticket.getId());
            assertEquals("carl@example.com", ticket.getInvites().at(0).getAddress());
            assertEquals(3, ticket.getInvites().at(0).getViewers());
            assertNotNull(ticket.getProperty(0, "stats"));

            GVector<GTicket> brief = overTheLink(tickets, true, false);
            assertEquals(2, brief.size());
            assertEquals(0, brief.get(0).getInvites().at(0).getViewers());
            assertNull(brief.get(0).getProperty(0, "stats"));
            assertEquals("+15550100", brief.get(1).getInvites().at(0).getAddress());
        }
    }
}
