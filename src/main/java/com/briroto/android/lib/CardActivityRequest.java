/*
 * Builds a POST to a card's activity path. Its JSON body carries an event name and its data, both
 * captured with the card id at construction.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class CardActivityRequest extends JsonCommand
{
    public CardActivityRequest(HandoffSink sink, GCardPrivate card, String event, GPrimitive data)
    {
        listener = sink;
        cardId = card.getId();
        eventName = event;
        eventData = data;
    }

    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public String post()
    {
        // The body is a two-key object holding event and data, serialised to one JSON string.
        GPrimitive object = new Primitive(2);
        object.put(Helpers.staticString("event"), eventName);
        object.put(Helpers.staticString("data"), eventData);
        return JsonSerializer.toString(object);
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("cards/");
        url.append(cardId);
        // The path already opens a query string, so url returns true and any later parameter is
        // joined with '&'.
        url.append("/activity?activity=true");
        return true;
    }

    public String cardId;
    public String eventName;
    public GPrimitive eventData;
}
