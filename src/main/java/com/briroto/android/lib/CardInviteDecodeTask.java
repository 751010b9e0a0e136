package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Handles the response to a card invite request.
 */
public class CardInviteDecodeTask extends CardEventHandler
{
    public GEventSink eventSink;
    public String inviteCode;
    public int flags;
    public GInvite invite;

    /**
     * Only bit 1 of flags is checked, and it decides between display-only and joining.
     */
    public CardInviteDecodeTask(GBrirotoPrivate briroto, GEventSink eventSink, String inviteCode,
                               int flags, GInvite invite)
    {
        this.briroto = briroto;
        this.eventSink = eventSink;
        this.inviteCode = inviteCode;
        this.flags = flags;
        this.invite = invite;
    }

    /**
     * These static wrappers take the handler explicitly and forward to the instance methods.
     */
    public static void cardReceived(CardInviteDecodeTask handler, GPrimitive cardData)
    {
        handler.onCardReceived(cardData);
    }

    public static void cardInviteReceived(CardInviteDecodeTask handler, GPrimitive cardData)
    {
        handler.onCardInviteReceived(cardData);
    }

    /**
     * Creates a card from the received data and joins or shows it.
     */
    public final void onCardReceived(GPrimitive cardData)
    {
        // Create new card from scratch
        GCardPrivate card = LibFactory.createCard();
        // State 4 is set before the merge, so merged data lands on a card already in that state.
        card.setState(4);
        CardDataMerger.merge(card, cardData);
        card.setInviteCode(inviteCode);
        // if ok to display
        if ((flags & 1) != 0)
        {
            // don't add to cards manager, just notify so it displays
            briroto.eventsOccurred(briroto, 1, 33554432, card);
        }
        else
        {
            // else go through normal flow for adding a card
            briroto.getCardManagerPrivate().joinCard(card);
        }

        // Let everyone know the card invite was successful
        eventSink.eventsOccurred(briroto, 2, 1, inviteCode);
    }

    /**
     * Creates a card invite from the received data and notifies listeners.
     */
    public final void onCardInviteReceived(GPrimitive cardData)
    {
        // Create new card invite from scratch
        GCardInvitePrivate inviteCard = LibFactory.createCardInvite();
        CardDataMerger.merge(inviteCard, cardData);
        // The invite is only announced and never stored here; success is then reported with the
        // invite code.
        briroto.eventsOccurred(briroto, 1, 67108864, inviteCard);
        eventSink.eventsOccurred(briroto, 2, 1, inviteCode);
    }

    /**
     * Notifies listeners that the invite failed.
     */
    public final void notifyInviteFailed()
    {
        // Failure uses code 2 where both success paths use 1.
        eventSink.eventsOccurred(briroto, 2, 2, inviteCode);
    }

    public void start()
    {
        GServerPost serverPost = briroto.getServerPost();
        CardInviteDecodeTask self = Helpers.wrapThis(this);
        ResultDispatcher callback = new CallbackDispatcher(13);
        callback.target = self;
        // The request carries the invite code given at construction.
        serverPost.invokeEndpoint(new InviteCardRequest(callback, inviteCode), true, true);
    }

    public static void inviteFailed(CardInviteDecodeTask handler)
    {
        handler.notifyInviteFailed();
    }
}
