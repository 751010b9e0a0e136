/*
 * Drives one card ticket through its life. start() copies the ticket from the card ticket, stamps
 * the card id, attaches the card ticket to the member and calls createAndSendTicket. That method
 * builds an invite, tags the ticket with the card id, listens on the ticket and asks the briroto
 * object to send it. postTicketInvite records the ticket id and invite code and posts them through
 * the server post, and stop() posts an activity job for the card. resolveTicket finds an existing
 * ticket by id for the self member, or by invite code otherwise. Each static method forwards to
 * one instance method or field of the given task.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardTicketTask extends CardEventHandler
{
    public CardTicketTask(GBrirotoPrivate briroto, GCardPrivate card, GCardTicketPrivate cardTicket)
    {
        // Takes the member from the card's self member, so this form serves the card's own ticket.
        this.briroto = briroto;
        this.card = card;
        this.member = (GCardMemberPrivate)card.getSelfMember();
        this.cardTicket = cardTicket;
    }

    public CardTicketTask(GBrirotoPrivate briroto, GCardMemberPrivate member, GCardTicketPrivate cardTicket)
    {
        // The card field is not assigned by this form.
        this.briroto = briroto;
        this.member = member;
        this.cardTicket = cardTicket;
    }

    public static void abortSendTask(CardTicketTask task)
    {
        task.abortSend();
    }

    public static void applyTicket(CardTicketTask task, GTicketPrivate ticket)
    {
        // Stores the ticket on the card ticket, then fires event type 24 with flag 4 on the
        // member, passing the member as extra. Both find methods send the same event when they
        // find a ticket.
        task.cardTicket.setTicket(ticket);
        task.member.eventsOccurred(task.briroto, 24, 4, task.member);
    }

    public static void clearTicketTask(CardTicketTask task)
    {
        task.clearMemberTicket();
    }

    public static void expireOnStopTask(CardTicketTask task)
    {
        task.expire();
    }

    public static void expireTicketTask(CardTicketTask task)
    {
        task.expireTicket();
    }

    public static void failSendTask(CardTicketTask task)
    {
        task.failSend();
    }

    public static GCardTicketPrivate getCardTicket(CardTicketTask task)
    {
        return task.cardTicket;
    }

    public static GTicket getTicket(CardTicketTask task)
    {
        return task.ticket;
    }

    public static void onSendCompleteTask(CardTicketTask task, GPrimitive data)
    {
        task.onSendComplete(data);
    }

    public static void postTicketInviteTask(CardTicketTask task)
    {
        task.postTicketInvite();
    }

    public final void abortSend()
    {
        // Marks the client-side send as failed before detaching the card ticket from the member;
        // failSend performs the same two steps.
        this.invite.completeClientSideSend(false);
        clearMemberTicket();
    }

    public final void clearMemberTicket()
    {
        this.member.setTicket(null);
    }

    public final void createAndSendTicket()
    {
        // Uses the ticket that start() loaded, since the new invite is added to it; the invite
        // reuses the card ticket's reference.
        this.invite = (GInvitePrivate)BrirotoFactory.createInvite(6, null, null);
        this.invite.setReference(this.cardTicket.getReference());
        this.ticket.addInvite(this.invite);

        // Tag the ticket with the id of its card.
        GPrimitive aData = CoreFactory.createPrimitive(this.card.getId());
        this.ticket.appendData(0, Helpers.staticString("card_id"), aData);

        // The listener holds this task as its owner and is attached to the ticket before the send
        // begins.
        ForwardingListener listener = new ForwardingListener(2);
        listener.owner = Helpers.wrapThis(this);
        this.ticket.addListener(listener);
        // When sendTicket returns false, the send fails at once: the invite is completed as failed
        // and the member's ticket is cleared.
        if (!this.briroto.sendTicket(this.ticket)) {
            failSend();
        }
    }

    public final void expire()
    {
        expireTicket();
    }

    public final void expireTicket()
    {
        // With no ticket loaded there is nothing to expire, so the call does nothing.
        if (null == this.ticket) {
            return;
        }
        this.ticket.expire();
    }

    public final void failSend()
    {
        this.invite.completeClientSideSend(false);
        clearMemberTicket();
    }

    public final void findTicketByInviteCode()
    {
        String inviteCode = this.cardTicket.getInviteCode();
        // A ticket already known to the user manager is used at once. Otherwise the code is
        // decoded, and any result arrives later through the listener.
        GTicketPrivate ticket = (GTicketPrivate)this.briroto.getUserManager().findTicketByInviteCode(inviteCode);

        if (ticket != null) {
            this.cardTicket.setTicket(ticket);
            this.member.eventsOccurred(this.briroto, 24, 4, this.member);
            return;
        }

        GEventSink sink = this.briroto.decodeInvite(inviteCode, 1);

        // If decoding yields no sink, the search ends with no ticket set and no event fired.
        if (null == sink) {
            return;
        }

        // Wait for the decoded invite to resolve the ticket.
        TicketListener listener = new TicketListener(1);
        listener._listener = Helpers.wrapThis(this);
        listener._ticketCode = inviteCode;

        // The same listener is registered on both the decode sink and the briroto object.
        sink.addListener(listener);
        this.briroto.addListener(listener);
    }

    public final void findTicketById()
    {
        GTicketPrivate ticket = (GTicketPrivate) this.briroto.getHistoryManager().findTicketByTicketId(this.cardTicket.getTicketId());
        // When no ticket matches the id, the card ticket and the member stay unchanged.
        if (null != ticket) {
            this.cardTicket.setTicket(ticket);
            this.member.eventsOccurred(this.briroto, 24, 4, this.member);
        }
    }

    public final void onSendComplete(GPrimitive data)
    {
        // Server data is merged into the card ticket before the invite's send is marked as
        // succeeded.
        CardDataMerger.merge(this.cardTicket, data);
        this.invite.completeClientSideSend(true);
    }

    public final void postTicketInvite()
    {
        // Needs the ticket and invite set by createAndSendTicket. The ids are copied into the card
        // ticket before the endpoint is built from it. The dispatcher is created with code 8 and
        // targets this task.
        this.cardTicket.setTicketId(this.ticket.getId());
        this.cardTicket.setInviteCode(this.invite.getCode());
        GServerPost serverPost = this.briroto.getServerPost();
        ResultDispatcher dispatcher = new CallbackDispatcher(8);
        dispatcher.target = Helpers.wrapThis(this);
        serverPost.invokeEndpoint(new CardTicketEndpoint(dispatcher, this.card, this.cardTicket), true, true);
    }

    public void resolveTicket()
    {
        // The self member looks the ticket up by id in the history manager; any other member uses
        // the invite code.
        if (this.member.isSelf()) {
            findTicketById();
        } else {
            findTicketByInviteCode();
        }
    }

    public void start()
    {
        this.ticket = this.cardTicket.getTicket();
        this.cardTicket.setCardId(this.card.getId());
        this.member.setTicket(this.cardTicket);
        createAndSendTicket();
    }

    public void stop()
    {
        // Reloads the ticket from the card ticket, then posts the activity job with a dispatcher
        // created with code 9 that targets this task.
        this.ticket = this.cardTicket.getTicket();
        GServerPost serverPost = this.briroto.getServerPost();
        ResultDispatcher dispatcher = new CallbackDispatcher(9);
        dispatcher.target = Helpers.wrapThis(this);
        serverPost.invokeEndpoint(new CardTicketActivityJob(dispatcher, this.card), true, true);
    }

    public GTicket ticket;
    public GInvitePrivate invite;
    public GCardMemberPrivate member;
    public GCardTicketPrivate cardTicket;
}
