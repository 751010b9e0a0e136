/*
 * Accepts the invite for one card and moves the card through states. start marks the card with
 * state 8 and posts an invite-accept request with its invite code. The reply, routed back through
 * a type 11 CallbackDispatcher, either merges the response into the card with state 16 or removes
 * the card from the card manager with state 128.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardHandler extends CardEventHandler
{
    public CardHandler(GBrirotoPrivate briroto, GCardPrivate card)
    {
        this.briroto = briroto;
        this.card = card;
    }

    /**
     * State 8 is set before the request is sent. The response arrives through CallbackDispatcher
     * type 11 at applyResponseTo or runRemoveCard.
     */
    public void start()
    {
        card.setState(8);

        GServerPost serverPost = briroto.getServerPost();
        ResultDispatcher responseHandler = new CallbackDispatcher(11);
        responseHandler.target = Helpers.wrapThis(this);
        serverPost.invokeEndpoint(new CardInviteAcceptRequest(responseHandler, card.getInviteCode(), null), true, true);
    }

    public final void applyResponse(GPrimitive response)
    {
        card.setState(16);
        CardDataMerger.merge(card, response);
    }

    /**
     * Runs for any error on the accept request and for a reply whose type is not "card".
     */
    public final void removeCard()
    {
        card.setState(128);
        GCardManagerPrivate cardManager = briroto.getCardManagerPrivate();
        cardManager.removeCard(card);
    }

    public static void applyResponseTo(CardHandler cardHandler, GPrimitive response)
    {
        cardHandler.applyResponse(response);
    }

    public static void runRemoveCard(CardHandler cardHandler)
    {
        cardHandler.removeCard();
    }
}
