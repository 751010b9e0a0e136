package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Creates a card on the server. It sets state 2 while sending, 16 once the response is merged, and
 * 64 on removal.
 */
public class CardPostJob extends CardEventHandler
{
    public CardPostJob(GBrirotoPrivate briroto, GCardPrivate card)
    {
        // Cache off the card.
        this.briroto = briroto;
        this.card = card;
    }

    /**
     * Static entry points through which the dispatcher calls back into the job.
     */
    public static void runApplyResponse(CardPostJob obj, GPrimitive data)
    {
        obj.applyResponse(data);
    }

    public final void applyResponse(GPrimitive data)
    {
        // Update the card state.
        card.setState(16);

        // Merge the response into the card.
        CardDataMerger.merge(card, data);
    }

    public static void runRemoveCard(CardPostJob obj)
    {
        obj.removeCard();
    }

    public final void removeCard()
    {
        // Remove the card from the card manager.
        card.setState(64);
        briroto.getCardManagerPrivate().removeCard(card);
    }

    public void start()
    {
        // Set state to card is sending.
        card.setState(2);

        // Start up the create card request.
        GServerPost serverPost = briroto.getServerPost();
        // The wrapped self becomes the dispatcher's handler, so the callbacks reach this job.
        CardPostJob self = Helpers.wrapThis(this);
        ResultDispatcher dispatcher = new CallbackDispatcher(1);
        dispatcher.target = self;
        serverPost.invokeEndpoint(new CreateCardRequest(dispatcher, card), true, true);
    }
}
