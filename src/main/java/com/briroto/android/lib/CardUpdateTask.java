/*
 * Sends one card object's changed data to the server and reacts to the outcome. start builds a
 * CardObjectUpdateRequest from the card, the object and the pending data. A success reaches
 * applyUpdate, which merges the reply into the object's data, applies it and raises an event on
 * the card. A failure string reaches handleError, which picks a recovery step based on that
 * string.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class CardUpdateTask extends CardEventHandler
{
    public CardUpdateTask(GBriroto briroto, GCardPrivate card, GCardObjectPrivate cardObject, GPrimitive data)
    {
        this.briroto = (GBrirotoPrivate) briroto;
        this.card = card;
        m_cardObject = cardObject;
        m_data = data;
    }

    public static void dispatchUpdate(CardUpdateTask task, GPrimitive data)
    {
        task.applyUpdate(data);
    }

    public static void dispatchError(CardUpdateTask task, String error)
    {
        task.handleError(error);
    }

    public final void applyUpdate(GPrimitive data)
    {
        GPrimitive obj = m_cardObject.getData();
        obj.merge(data, true);
        CardDataMerger.applyData(m_cardObject, obj);

        this.card.eventsOccurred(this.briroto, 22, 2048, m_cardObject);
    }

    public void start()
    {
        GServerPost post = this.briroto.getServerPost();
        CardUpdateTask self = Helpers.wrapThis(this);
        // the listener reports results back through dispatchUpdate/dispatchError
        ResultDispatcher listener = new CallbackDispatcher(2);
        listener.target = self;
        post.invokeEndpoint(new CardObjectUpdateRequest(listener, this.card, m_cardObject, m_data), true, true);
    }

    public final void handleError(String error)
    {
        // Each known error has one recovery: lost access dismisses the card, an unknown object is
        // removed from the card, and a failed update resubmits the card. Any other error string is
        // ignored.
        if (error.equals("invalid_access")) {
            dismissCard();
            return;
        }
        if (error.equals("invalid_object")) {
            this.card.removeObjectInternal(m_cardObject);
            return;
        }
        if (error.equals("failed_to_update")) {
            new CardSubmitTask(this.briroto, this.card, false, false, true).start();
        }
    }

    public GCardObjectPrivate m_cardObject;
    public GPrimitive m_data;
}
