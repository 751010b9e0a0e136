/*
 * Creates a card invite on the server and applies the outcome to the invite, the card and
 * listeners. start sends a create request whose callback later reaches processAcceptResponse or
 * processJoinResponse through the static handle methods. The failure helpers set invite state 7
 * and fire event 25 with mask 4 on cardInvite. Invite state goes from 0 to 1 when the request is
 * sent, and the success paths that finish here set 4 and fire event 25 with mask 2.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardInviteJob extends CardEventHandler
{
    public static void failAndRemoveInvite(CardInviteJob job)
    {
        job.invite.setState(7);
        GEventListener listener = job.cardInvite;
        listener.eventsOccurred(job.briroto, 25, 4, listener);
        job.card.removeInvite(job.cardInvite);
    }

    /**
     * Same as failAndRemoveInvite, except the invite stays on the card and the card is dismissed
     * instead.
     */
    public static void failAndDismiss(CardInviteJob job)
    {
        job.invite.setState(7);
        GEventListener listener = job.cardInvite;
        listener.eventsOccurred(job.briroto, 25, 4, listener);
        job.dismissCard();
    }

    public final void processAcceptResponse(GPrimitive response)
    {
        CardDataMerger.mergeInvite(this.cardInvite, response);
        // When joinRequired, the invite is marked 4 and the event fires here; otherwise an
        // InviteSender is built and asked to send it, and this method sets no state.
        if (this.joinRequired) {
            this.invite.setState(4);
            GEventListener listener = this.cardInvite;
            listener.eventsOccurred(this.briroto, 25, 2, listener);
        }
        else {
            InviteSender sender = new InviteSender(this.briroto, null, this.invite, this.cardInvite, 25, 1, 2, 4);
            sender.performSend();
        }
    }

    public CardInviteJob(GBrirotoPrivate briroto, GCardPrivate card, GCardInvitePrivate cardInvite)
    {
        super();
        this.briroto = briroto;
        this.card = card;
        this.cardInvite = cardInvite;
        this.invite = ((GInvitePrivate)cardInvite.getInvite());
    }

    public final void processJoinResponse(GPrimitive response)
    {
        this.invite.setState(4);
        GEventListener listener = this.cardInvite;
        listener.eventsOccurred(this.briroto, 25, 2, listener);
        // The event fires while the invite is still on the card; the invite is then removed before
        // the member built from the same response is added.
        this.card.removeInvite(this.cardInvite);
        GCardMemberPrivate member = LibFactory.createCardMember();
        CardDataMerger.mergeMember(member, response);
        this.card.addMember(member);
    }

    public void start()
    {
        // An invite that already has an id needs no create request.
        if (!Helpers.isEmpty(this.cardInvite.getId())) {
            return;
        }
        // Only state 0 proceeds, and setting state 1 below makes a second call return here.
        if ((this.invite == null) || (this.invite.getState() != 0)) {
            return;
        }
        this.joinRequired = TicketInvite.requiresJoin(this.invite.getType());
        this.invite.setState(1);
        GServerPost serverPost = this.briroto.getServerPost();
        CardInviteJob job = Helpers.wrapThis(this);
        ResultDispatcher dispatcher = new CallbackDispatcher(12);
        dispatcher.target = job;
        CardInviteCreateRequest request = new CardInviteCreateRequest(dispatcher, this.card, this.cardInvite, this.joinRequired);
        serverPost.invokeEndpoint(request, true, true);
    }

    public static void handleJoinResponse(CardInviteJob job, GPrimitive response)
    {
        job.processJoinResponse(response);
    }

    public static void handleAcceptResponse(CardInviteJob job, GPrimitive response)
    {
        job.processAcceptResponse(response);
    }

    public boolean joinRequired;
    public GCardInvitePrivate cardInvite;
    public GInvitePrivate invite;
}
