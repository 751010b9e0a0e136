package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Asks the server to remove one object from a card and updates the card locally from the answer.
 */
public class CardObjectRemover extends CardEventHandler
{
    public CardObjectRemover(GBrirotoPrivate briroto, GCardPrivate card, GCardObjectPrivate cardObject)
    {
        this.briroto = briroto;
        this.card = card;
        this.cardObject = cardObject;
    }

    public void start() {
        // Send the removal request
        ResultDispatcher handler = new CallbackDispatcher(0);
        // The callback reaches this remover through notifyRemoved or notifyFailure.
        handler.target = Helpers.wrapThis(this);
        this.briroto.getServerPost().invokeEndpoint( new CardObjectActivityJob(handler, this.card, this.cardObject), true, true );
    }

    public static void notifyRemoved(final CardObjectRemover remover, final GPrimitive contents)
    {
        remover.onRemoved(contents);
    }

    public static void notifyFailure(final CardObjectRemover remover, final String errorCode)
    {
        remover.handleFailure(errorCode);
    }

    /**
     * "invalid_access" drops the whole card, and "failed_to_remove" keeps the object and raises an
     * event. Any other code removes the object locally.
     */
    public final void handleFailure(final String errorCode)
    {
        // Check if the error code indicates failure to post
        if (errorCode.equals( "invalid_access" ))
        {
            // Remove card entirely
            dismissCard();
        }
        else if (errorCode.equals( "failed_to_remove" ))
        {
            // Flag that the removal request failed
            this.card.eventsOccurred(this.briroto, 22, 4096, this.cardObject);
        }
        else
        {
            // Object has no associated activity so it is effectively removed
            this.card.removeObjectInternal(this.cardObject);
        }
    }

    /**
     * The server's contents are not read; success alone removes the object.
     */
    public final void onRemoved(final GPrimitive contents)
    {
        // Object was processed and removed
        this.card.removeObjectInternal(this.cardObject);
    }

    public GCardObjectPrivate cardObject;
}
