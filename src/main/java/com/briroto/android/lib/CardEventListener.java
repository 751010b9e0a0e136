/*
 * Handles type-1 events for a CardManager by linking newly arrived tickets to waiting card
 * members, unlinking removed tickets from a card's own member, or refreshing card types. The three
 * flag checks form an else-if chain tested in the order 0x8000, 0x10000, 4, so only the first set
 * flag is acted on. For example, a code with both 0x8000 and 4 set never reaches the refresh.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public final class CardEventListener implements GEventListener
{
    /**
     * Handles events of type 1: ticket updates, ticket removal and refreshes.
     *
     * @param sender The object that is sending this event.
     * @param evt The type of event.
     * @param code The event code flags.
     * @param extra Extra information about the event. Optional parameter.
     */
    @Override
    public final void eventsOccurred(GBriroto sender, int evt, int code, Object extra)
    {
        // Every branch below works through this manager, so m_manager must be set before the
        // listener receives events.
        CardManager mgr = m_manager;
        if (1 == evt)
        {
            if (0 != (code & 0x8000))
            {
                // With flag 0x8000 the extra argument is the ticket itself; a ticket with an empty
                // id is skipped.
                GTicketPrivate ticket = (GTicketPrivate)extra;
                String ticketId = ticket.getId();
                if (!Helpers.isEmpty(ticketId))
                {
                    GCardMemberPrivate member = (GCardMemberPrivate)mgr.findCardMemberByTicketId(ticketId, true);
                    if (null != member)
                    {
                        GCardTicketPrivate card = (GCardTicketPrivate)(member.getTicket());
                        // The ticket is attached only while the member's card ticket holds none,
                        // so a member that is already linked is left unchanged and no event fires.
                        if ((null != card) && (null == card.getTicket()))
                        {
                            card.setTicket(ticket);
                            // Tells the member about the new link with event 24, code 4, passing
                            // the member itself as the extra argument.
                            member.eventsOccurred(CardManager.brirotoOf(mgr), 24, 4, member);
                        }
                    }
                }
            }
            else if (0 != (code & 0x10000))
            {
                GTicket removedTicket = (GTicket)extra;
                // A removed ticket is traced back to its card only through its "card_id" property;
                // without that property the removal is ignored.
                GPrimitive primitive = removedTicket.getProperty(0, Helpers.staticString("card_id"));
                if (null != primitive)
                {
                    GCard card = mgr.findCardByCardId(primitive.getString());
                    if (null != card)
                    {
                        GCardMemberPrivate member = (GCardMemberPrivate)(card.getSelfMember());
                        if (null != member)
                        {
                            GCardTicket cardTicket = member.getTicket();
                            if (null != cardTicket)
                            {
                                GTicket selfTicket = cardTicket.getTicket();
                                // This is a reference comparison, so the link is cleared only when
                                // the removed object is the very ticket the member holds.
                                if (removedTicket == selfTicket)
                                {
                                    member.setTicket(null);
                                }
                            }
                        }
                    }
                }
            }
            else if (0 != (code & 4) && CardManager.hasSynced(mgr))
            {
                // The refresh waits until the manager has synced at least once.
                CardManager.refreshCardTypes(mgr);
            }
        }
    }

    public CardManager m_manager;
}
