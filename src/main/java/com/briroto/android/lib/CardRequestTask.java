/*
 * Drives a card member's request for an invite. start() makes the card ticket the self member's
 * request and asks for an intermediate ticket that carries a new invite. acceptInvite,
 * applyInviteResponse, declineInvite or cancelInvite then settle the invite, and clearRequest
 * detaches the request from the self member. Server calls go through the briroto server post with
 * a CallbackDispatcher whose target is this task. The static helpers forward to the instance
 * methods and decide, from the card's activity and the member's current ticket, whether a new
 * invite may be sent. The invite and ticket fields are set only by requestInvite.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardEvent;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardRequestTask extends CardEventHandler
{
    public static void acceptInvite(CardRequestTask inviteRequest)
    {
        inviteRequest.acceptInvite();
    }

    public static void applyInviteResponse(CardRequestTask inviteRequest, GPrimitive inviteAck)
    {
        inviteRequest.applyInviteResponse(inviteAck);
    }

    public static void cancelInvite(CardRequestTask inviteRequest)
    {
        inviteRequest.cancelInvite();
    }

    public static void clearRequest(CardRequestTask inviteRequest)
    {
        inviteRequest.clearRequest();
    }

    public static void declineInvite(CardRequestTask inviteRequest)
    {
        inviteRequest.declineInvite();
    }

    public static GTicket getTicket(CardRequestTask inviteRequest)
    {
        return inviteRequest.ticket;
    }

    public static void resetRequest(CardRequestTask inviteRequest)
    {
        inviteRequest.resetRequest();
    }

    public static void updateTicket(CardRequestTask inviteRequest, GTicketPrivate newTicket)
    {
        inviteRequest.updateTicket(newTicket);
    }

    /**
     * Returns false when the card has no self member or self already declined this invite code.
     * Returns true when self holds no card ticket, or that ticket has no inner ticket. Otherwise
     * it returns true only if the new ticket was created strictly after the old one expired:
     * created 200 against expire 150 gives true, and 150 against 150 gives false.
     */
    public static boolean canSendInvite(GCard card, GCardTicket cardTicket)
    {
        GCardMember self = card.getSelfMember();
        if (self == null)
        {
            return false;
        }

        if (hasDeclinedInvite(card, self, cardTicket)) {
            return false;
        }

        GCardTicket oldCardTicket = self.getTicket();
        if (oldCardTicket == null)
        {
            return true;
        }

        GTicket oldTicket = oldCardTicket.getTicket();
        if (oldTicket == null)
        {
            return true;
        }

        return (cardTicket.getCreatedTime() > oldTicket.getExpireTime());
    }

    /**
     * Scans the card's activity events for a member_declined_request event by self whose data
     * parses to a ticket with the same invite code. An empty self id or invite code returns false
     * without scanning, and events whose data does not parse are skipped.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean hasDeclinedInvite(GCard card, GCardMember self, GCardTicket cardTicket)
    {
        String selfId = self.getId();
        if (Helpers.isEmpty(selfId))
        {
            return false;
        }

        String inviteCode = cardTicket.getInviteCode();
        if (Helpers.isEmpty(inviteCode))
        {
            return false;
        }

        GArray<GCardEvent> events = card.getActivity().getEvents();
        int count = events.length();
        for (int i = 0; i < count; ++i)
        {
            GCardEvent event = events.at(i);
            if (Helpers.safeEquals(event.getType(), Helpers.staticString("member_declined_request")) &&
                Helpers.safeEquals(event.getCardMemberId(), selfId))
            {
                GCardTicket declinedTicket = CardDataMerger.parseTicket(event.getData());
                if ((declinedTicket != null) && Helpers.safeEquals(declinedTicket.getInviteCode(), inviteCode))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Takes the self member from the card, cast to its private type, and keeps the card for start
     * and the server requests.
     */
    public CardRequestTask(GBrirotoPrivate briroto, GCardPrivate card, GCardTicketPrivate cardTicket)
    {
        this.briroto = briroto;
        this.card = card;
        this.selfMember = (GCardMemberPrivate) card.getSelfMember();
        this.cardTicket = cardTicket;
    }

    /**
     * Builds the task from a self member directly; this constructor does not assign card.
     */
    public CardRequestTask(GBrirotoPrivate briroto, GCardMemberPrivate selfMember, GCardTicketPrivate cardTicket)
    {
        this.briroto = briroto;
        this.selfMember = selfMember;
        this.cardTicket = cardTicket;
    }

    /**
     * Order matters: the ticket gets the card id and becomes self's request before requestInvite
     * reads its inner ticket, which must not be null.
     */
    public void start()
    {
        // Initialize the card ticket
        cardTicket.setCardId(card.getId());

        // Now we're requesting
        selfMember.setRequest(cardTicket);

        // Kick off new ticket request
        requestInvite();
    }

    /**
     * Posts a cancel request for the card; the reply is routed through a dispatcher whose target
     * is this task.
     */
    public void stop()
    {
        GServerPost endpoint = briroto.getServerPost();
        CallbackDispatcher callback = new CallbackDispatcher(7);
        callback.target = Helpers.wrapThis(this);
        endpoint.invokeEndpoint(new CardRequestCancelRequest(callback, card), true, true);
    }

    /**
     * Decodes the card ticket's invite code; if decodeInvite returns no transaction, nothing is
     * listened for.
     */
    public void decodeInviteCode()
    {
        String inviteCode = cardTicket.getInviteCode();
        GEventSink txn = briroto.decodeInvite(inviteCode, 1);
        if (txn == null)
        {
            return;
        }

        TicketListener listener = new TicketListener(0);
        listener._listener = Helpers.wrapThis(this);
        listener._ticketCode = inviteCode;
        // The same listener is attached to both the transaction and the briroto instance.
        txn.addListener(listener);
        briroto.addListener(listener);
    }

    /**
     * Posts a CardRequestDeleteRequest for the card and card ticket, answered through a dispatcher
     * whose target is this task.
     */
    public void sendInviteRequest()
    {
        GServerPost endpoint = briroto.getServerPost();
        CallbackDispatcher callback = new CallbackDispatcher(5);
        callback.target = Helpers.wrapThis(this);
        endpoint.invokeEndpoint(new CardRequestDeleteRequest(callback, card, cardTicket), true, true);
    }

    /**
     * Merges the server reply into the card ticket, then marks the invite's client-side send as
     * successful. invite must already exist from requestInvite.
     */
    public final void applyInviteResponse(GPrimitive data)
    {
        CardDataMerger.merge(cardTicket, data);
        invite.completeClientSideSend(true);
    }

    /**
     * Copies the invite's code into the card ticket first, so the create request sent next carries
     * it.
     */
    public final void acceptInvite()
    {
        // Save this invite code back to the ticket
        cardTicket.setInviteCode(invite.getCode());

        GServerPost endpoint = briroto.getServerPost();
        CallbackDispatcher callback = new CallbackDispatcher(6);
        callback.target = Helpers.wrapThis(this);
        endpoint.invokeEndpoint(new CardRequestCreateRequest(callback, card, cardTicket), true, true);
    }

    /**
     * Marks the send as unsuccessful, then drops self's request; cancelInvite does exactly the
     * same.
     */
    public final void declineInvite()
    {
        invite.completeClientSideSend(false);
        clearRequest();
    }

    public final void cancelInvite()
    {
        invite.completeClientSideSend(false);
        clearRequest();
    }

    /**
     * Only drops self's request; unlike declineInvite and cancelInvite, it leaves the invite's
     * send state untouched.
     */
    public final void resetRequest()
    {
        clearRequest();
    }

    /**
     * Replaces the card ticket's inner ticket before notifying, so listeners reading the self
     * member see the new ticket.
     */
    public final void updateTicket(GTicketPrivate ticket)
    {
        cardTicket.setTicket(ticket);

        // Let the self member know about the updated ticket
        selfMember.eventsOccurred(briroto, 24, 0x40, selfMember);
    }

    public final void clearRequest()
    {
        // Reset self's request
        selfMember.setRequest(null);
    }

    /**
     * Builds two invites. One carries the current user's id and is added to the card ticket's
     * inner ticket. The other is bound to that ticket as its request ticket and placed in a fresh
     * intermediate ticket. The forwarding listener is attached before requestTicket, so updates
     * from the request reach this task.
     */
    public final void requestInvite()
    {
        // Add an invite for self to the card ticket's ticket
        GTicket ticket = cardTicket.getTicket();
        GInvite tempInvite = BrirotoFactory.createInvite(1, null, briroto.getUserManagerPrivate().getSelf().getId());
        ticket.addInvite(tempInvite);

        // Create an invite and bind it to the card ticket's ticket
        invite = BrirotoFactory.createInvite(6, null, null);
        invite.setRequestTicket(ticket);

        // Create intermediate ticket to hold temporary invite
        this.ticket = BrirotoFactory.createTicket(0, null, null);
        ForwardingListener ticketListener = new ForwardingListener(1);
        ticketListener.owner = Helpers.wrapThis(this);
        this.ticket.addListener(ticketListener);
        this.ticket.addInvite(invite);

        // Request the intermediate ticket
        briroto.requestTicket(this.ticket);
    }

    /**
     * Intermediate ticket created by requestInvite and returned by getTicket; it stays null until
     * requestInvite runs.
     */
    public GTicket ticket;
    /**
     * Invite created by requestInvite; applyInviteResponse, acceptInvite, declineInvite and
     * cancelInvite all dereference it.
     */
    public GInvite invite;
    public GCardTicketPrivate cardTicket;
    public GCardMemberPrivate selfMember;
}
