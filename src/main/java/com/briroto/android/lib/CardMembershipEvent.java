package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardMembershipEvent extends CardEventHandler
{
    public CardMembershipEvent(GBrirotoPrivate briroto, GPrimitive obj)
    {
        this.briroto = briroto;
        this.cardManager = briroto.getCardManagerPrivate();
        this.payload = obj;
    }

    /**
     * Returns silently when body, type or card_id is missing or empty. Action types other than
     * joined and left are ignored.
     */
    public void start()
    {
        //  Try to pull some interesting data fields from the event payload.
        GPrimitive body = payload.get(Helpers.staticString("body"));
        if (null == body) {
            return;
        }

        String action = body.getString(Helpers.staticString("type"));
        if (Helpers.isEmpty(action)) {
            return;
        }

        String cardId = body.getString(Helpers.staticString("card_id"));
        if (Helpers.isEmpty(cardId)) {
            return;
        }

        if (action.equals("card_joined")) {
            onCardJoined(cardId);
        } else if (action.equals("card_left")) {
            onCardLeft(cardId);
        }
    }

    public final void onCardJoined(String cardId)
    {
        //  If already on list, nothing else to do.
        GCardPrivate target = (GCardPrivate)cardManager.findCardByCardId(cardId);
        if (null != target) {
            return;
        }

        //  Add a placeholder card to the list.
        target = LibFactory.createCard();
        target.setState(16);
        target.setId(cardId);
        target.addMember(LibFactory.createCardMember());
        cardManager.addCard(target);
    }

    public final void onCardLeft(String cardId)
    {
        //  Remove card from local storage by changing state and kicking up to
        //  card manager.
        GCardPrivate target = (GCardPrivate)cardManager.findCardByCardId(cardId);
        if (null == target) {
            return;
        }
        // The state is set to 1 before removeCard, so the manager sees the card as already left.
        // Unknown ids are ignored.
        target.setState(1);
        cardManager.removeCard(target);
    }

    public GCardManagerPrivate cardManager;
    public GPrimitive payload;
}
