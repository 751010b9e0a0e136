/*
 * Builds a POST request that sends a card object's data, serialized to JSON, to the objects path
 * of the card it belongs to.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.JsonSerializer;

public class CardObjectsEndpoint extends JsonCommand {

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        return JsonSerializer.toString(m_cardObject.getData());
    }

    @Override
    public boolean url(StringBuilder s)
    {
        s.append("cards/");
        // The card id is read from the card each time the URL is built, e.g.
        // cards/<id>/objects?activity=true.
        s.append(m_card.getId());
        s.append("/objects?activity=true");
        return true;
    }

    public GCardPrivate m_card;
    public GCardObjectPrivate m_cardObject;

    public CardObjectsEndpoint(HandoffSink listener, GCardPrivate card, GCardObjectPrivate cardObject) {
        super();
        this.listener = listener;
        m_card = card;
        m_cardObject = cardObject;
    }
}
