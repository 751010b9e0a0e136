/*
 * Changes one invite on a card through the server. start records the invite's current state, gives
 * it state 5 and sends a card resource request for that invite, with a dispatcher that targets
 * this task. Afterwards, declineInvite gives the invite state 6 and removes it from the card.
 * restoreInvite puts the recorded state back and starts a new submit of the card.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

public class InviteUpdateTask extends CardEventHandler
{
    public InviteUpdateTask(GBrirotoPrivate briroto, GCardPrivate card, GCardInvitePrivate cardInvite)
    {
        this.briroto = briroto;
        this.card = card;
        m_cardInvite = cardInvite;
        m_invite = (GInvitePrivate)cardInvite.getInvite();
    }

    /**
     * Static entry points that forward to the instance methods of the given task.
     */
    public static void callDeclineInvite(InviteUpdateTask task)
    {
        task.declineInvite();
    }

    public static void callRestoreInvite(InviteUpdateTask task)
    {
        task.restoreInvite();
    }

    public void start()
    {
        // The state is saved before it changes, so restoreInvite can return to it; calling
        // restoreInvite before start would set state 0, the field's default.
        m_savedState = m_invite.getState();
        m_invite.setState(5);
        GServerPost server = this.briroto.getServerPost();
        InviteUpdateTask self = Helpers.wrapThis(this);
        // The dispatcher routes the server response back to this task.
        ResultDispatcher dispatcher = new CallbackDispatcher(14);
        dispatcher.target = self;
        CardResourceRequest req = new CardResourceRequest(3);
        req.listener = dispatcher;
        req.cardId = this.card;
        req.resourceId = m_cardInvite;
        server.invokeEndpoint(req, true, true);
    }

    public final void restoreInvite()
    {
        m_invite.setState(m_savedState);
        CardSubmitTask submitTask = new CardSubmitTask(this.briroto, this.card, false, true, false);
        submitTask.start();
    }

    public final void declineInvite()
    {
        m_invite.setState(6);
        this.card.removeInvite(m_cardInvite);
    }

    public GCardInvitePrivate m_cardInvite;
    public GInvitePrivate m_invite;
    public int m_savedState;
}
