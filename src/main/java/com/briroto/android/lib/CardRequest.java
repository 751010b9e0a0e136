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
        m_briroto = briroto;
        m_card = card;
        
        m_action = action;
        m_data = data;
        m_actionType = actionType;
    }
    
    /**
     * Sends the done event without dismissing the card; finishCard does both.
     */
    public static void notifyCardDone(CardRequest wrapper)
    {
        wrapper.m_card.getActivity().eventsOccurred(wrapper.m_briroto, 
            23, 8, null);
    }

    public static void finish(CardRequest painter)
    {
        painter.finishCard();
    }

    public final void handleResponse(GPrimitive primitive)
    {
        // Each response is parsed into a card event and forwarded to the card's activity.
        GCardEventPrivate event = Apps.parseEvent(primitive);
        
        m_card.getActivity().eventsOccurred(m_briroto, 23, 4, event);
    }
    
    public final void finishCard()
    {
        m_card.getActivity().eventsOccurred(m_briroto, 23, 8, null);
        // The done event is sent before the card is dismissed.
        dismissCard();
    }
    
    public void start()
    {
        GServerPost serverPost = m_briroto.getServerPost();
        CallbackDispatcher target = new CallbackDispatcher(4);
        target.receiver = Helpers.wrapThis(this);
        
        GApiEndpoint request = new CardActivityRequest(target, m_card, m_action, m_data);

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
