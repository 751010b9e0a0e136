/*
 * Builds a PUT request that renames a card: the constructor captures the card's id and the new
 * name, url() writes the card's path with an activity query flag, and post() serializes the name
 * as the JSON body.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class CardRenameRequest extends JsonCommand
{
    public String _cardId;
    public String _cardName;
    public GCardManagerPrivate _cardManager;

    public CardRenameRequest(HandoffSink listener, GCardPrivate card, String cardName)
    {
        this.listener = listener;

        // Only the card's id is captured; the card object itself is not kept by the request.
        _cardId = card.getId();
        _cardName = cardName;
    }

    @Override
    public int methodType()
    {
        return METHOD_PUT;
    }

    @Override
    public String post()
    {
        GPrimitive post = new Primitive(2);
        post.put(Helpers.staticString("name"), _cardName);

        return JsonSerializer.toString(post);
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // For card id abc the path becomes cards/abc?activity=true; the method always reports
        // success by returning true.
        url.append("cards/");
        url.append(_cardId);
        url.append("?activity=true");

        return true;
    }
}
