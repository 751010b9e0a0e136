/*
 * Sends a PUT to a card's resource with a JSON body that holds only the new name.
 * process(GPrimitive) records whether the server answered with code 200, and the no-argument
 * process() always returns true.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class UpdateCardName extends CardApiEndpoint
{
    public UpdateCardName(GBrirotoPrivate briroto, GCard card, String name)
    {
        _cardManager = briroto.getCardManagerPrivate();
        _card = (GCardPrivate)card;
        _name = name;
    }

    @Override
    public boolean url(StringBuilder buff)
    {
        buff.append("cards/");
        // The id is read from the card object when the URL is built, not when the endpoint is
        // constructed.
        buff.append(_card.getId());
        return false;
    }

    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_PUT;
    }

    @Override
    public String post()
    {
        GPrimitive data = new Primitive(2);
        // The body has the shape {"name": <name>}, for example {"name":"Trip"}.
        data.put(Helpers.staticString("name"), _name);
        return JsonSerializer.toString(data);
    }

    @Override
    public boolean process()
    {
        return true;
    }

    public boolean process(GPrimitive data)
    {
        long statusCode = data.getLong(Helpers.staticString("code"));
        _success = (200L == statusCode);

        GPrimitive body = data.get(Helpers.staticString("body"));
        body.get(Helpers.staticString("body"));

        return true;
    }

    @Override
    public void cancel()
    {
    }

    private boolean _success;
    private String _name;
    private GCardPrivate _card;
    private GCardManagerPrivate _cardManager;
}
