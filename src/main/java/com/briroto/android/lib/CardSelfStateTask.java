/*
 * Holds a briroto and a card and sends two server requests for that card, an acknowledge request
 * and a rename request, each with a callback dispatcher whose target is this task. It also merges
 * incoming state data into the state of the card's self member. Both request methods use briroto2
 * and card2 without checks, so the constructor must have been given non-null values.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMember;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Keeps its own briroto2 and card2 for the requests below.
 */
public class CardSelfStateTask extends CardEventHandler
{
    public GBrirotoPrivate briroto2;
    public GCardPrivate    card2;

    public CardSelfStateTask(GBrirotoPrivate briroto, GCardPrivate card)
    {
        this.briroto2 = briroto;
        this.card2 = card;
    }

    public static void applySelfStateFor(CardSelfStateTask task, GPrimitive data)
    {
        task.applySelfState(data);
    }

    /**
     * When the card has no self member, the data is dropped. Otherwise the member's state is cast
     * to the private state type and updated in place by CardDataMerger.
     */
    public final void applySelfState(GPrimitive data)
    {
        // get self member
        GCardMember member = card2.getSelfMember();
        if(null == member)
        {
            return;
        }

        // apply state for member
        GCardMemberStatePrivate state = (GCardMemberStatePrivate)member.getState();
        CardDataMerger.mergeState(state, data);
    }

    public void requestCardSync()
    {
        GServerPost server = briroto2.getServerPost();
        CardSelfStateTask task = Helpers.wrapThis(this);
        // The dispatcher is built with code 16 here and 17 in the rename request, and points back
        // at this task.
        ResultDispatcher callback = new CallbackDispatcher(16);
        callback.target = task;
        server.invokeEndpoint(new CardAcknowledgeRequest(callback, card2), true, true);
    }

    public void requestCardNameUpdate()
    {
        GServerPost server = briroto2.getServerPost();
        CardSelfStateTask task = Helpers.wrapThis(this);
        ResultDispatcher callback = new CallbackDispatcher(17);
        callback.target = task;
        // The name is read from card2 when this call is made, so a rename made before the call is
        // the one that is sent.
        server.invokeEndpoint(new CardRenameRequest(callback, card2, card2.getName()), true, true);
    }
}
