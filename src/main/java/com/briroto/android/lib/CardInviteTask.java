/*
 * Accepts a card invite on the server and applies the outcome to the card. start posts an accept
 * request carrying the invite code and card id, with a callback dispatcher pointed at this task.
 * The static helpers let that callback either add decoded members to the card or raise the
 * invite-changed event through the task.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardInviteTask extends CardEventHandler
{
    public CardInviteTask(GBrirotoPrivate briroto, GCardPrivate card, GCardInvitePrivate invite)
    {
        this.briroto = briroto;
        this.card = card;
        this.cardInvite = invite;
    }

    public final void notifyInviteChanged()
    {
        card.eventsOccurred(briroto, 22, 16384, cardInvite);
    }

    public final void addMember(GPrimitive member)
    {
        // Each member primitive is decoded into a freshly created card member before it is added,
        // so the card receives a populated object.
        GCardMemberPrivate cm = LibFactory.createCardMember();
        CardDataMerger.decodeMember(cm, member);

        card.addMember(cm);
    }

    public void start()
    {
        GServerPost serverPost = briroto.getServerPost();
        CardInviteTask task = Helpers.wrapThis(this);
        CallbackDispatcher callback = new CallbackDispatcher(3);
        callback.target = task;
        String code = cardInvite.getInvite().getCode();
        String cardId = card.getId();
        serverPost.invokeEndpoint(new CardInviteAcceptRequest(callback, code, cardId), true, true);
    }

    public static void addMemberFromPrimitive(CardInviteTask task, GPrimitive member)
    {
        task.addMember(member);
    }

    public static void fireInviteChanged(CardInviteTask task)
    {
        task.notifyInviteChanged();
    }

    public GCardInvitePrivate cardInvite;
}
