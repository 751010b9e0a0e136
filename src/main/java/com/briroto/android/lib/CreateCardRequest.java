/*
 * Creates a card with a POST to "cards". The body is a JSON object holding the card's type id and,
 * when present, its name.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class CreateCardRequest extends JsonCommand
{
    public CreateCardRequest(HandoffSink listener, GCardPrivate card)
    {
        this.listener = listener;
        this.card = card;
        // Type id and name are copied here, so later changes to the card do not alter the request
        // body.
        this.cardTypeId = card.getTypeId();
        this.cardName = this.card.getName();
    }

    @Override public boolean url(StringBuilder urlBuilder)
    {
        urlBuilder.append("cards");
        return false;
    }

    @Override public int methodType()
    {
        return METHOD_POST;
    }

    @Override public String post()
    {
        // Object container.
        GPrimitive container = new Primitive(2);
        container.put(Helpers.staticString("type_id"), this.cardTypeId);
        // An empty name is left out, so a card of type "t1" with no name sends only type_id.
        if (!Helpers.isEmpty(cardName)) {
            container.put(Helpers.staticString("name"), this.cardName);
        }
        return JsonSerializer.toString(container);
    }

    public GCardPrivate card;
    public String cardTypeId;
    public String cardName;
}
