/*
 * Runs one card action against the server and reports its progress to the card's activity as
 * events of type 23. start posts a CardActivityRequest through a CallbackDispatcher built with
 * code 4 that points back at this object. A response is parsed by CardDataMerger into a card event
 * and delivered with subtype 4. finishCard delivers subtype 8 and then dismisses the card, and the
 * static helpers forward to the instance methods.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Sends a card activity request and reports its result to the card's activity.
 */
public class CardRequest extends CardEventHandler
{
    public CardRequest(GBrirotoPrivate briroto, GCardPrivate card, String action, 
                       GPrimitive data, String actionType)
    {
        this.briroto = briroto;
        this.card = card;
        
        m_action = action;
        m_data = data;
        m_actionType = actionType;
    }
    
    public static void notifyCardDone(CardRequest wrapper)
    {
        // Sends the same subtype-8 event as finishCard but does not dismiss the card.
        wrapper.card.getActivity().eventsOccurred(wrapper.briroto, 
            23, 8, null);
    }

    public static void finish(CardRequest painter)
    {
        painter.finishCard();
    }

    public final void handleResponse(GPrimitive primitive)
    {
        GCardEventPrivate event = CardDataMerger.parseEvent(primitive);
        
        this.card.getActivity().eventsOccurred(this.briroto, 23, 4, event);
    }
    
    public final void finishCard()
    {
        this.card.getActivity().eventsOccurred(this.briroto, 23, 8, null);
        dismissCard();
    }
    
    public void start()
    {
        GServerPost serverPost = this.briroto.getServerPost();
        CallbackDispatcher target = new CallbackDispatcher(4);
        target.target = Helpers.wrapThis(this);
        
        // The last two arguments to invokeEndpoint are both true here. m_actionType is kept on the
        // object but is not passed to the request.
        GApiEndpoint request = new CardActivityRequest(target, this.card, m_action, m_data);

        serverPost.invokeEndpoint(request, true, true);
    }


    public static void dispatchResponse(CardRequest painter, GPrimitive primitive)
    {
        painter.handleResponse(primitive);
    }

    public String m_action;
    public GPrimitive m_data;
    public String m_actionType;
}
