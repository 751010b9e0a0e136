/*
 * Creates a card on the server: the constructor captures the card's type, name and metadata, post
 * builds the JSON request body, and process(data) hands the returned card fields to the card
 * manager through updateCardFromServer.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardType;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class CreateCard extends CardApiEndpoint
{
    //  PUBLIC
    public CreateCard(GBrirotoPrivate briroto, GCard card)
    {
        _cardManager = (GCardManagerPrivate)briroto.getCardManagerPrivate();
        _card = (GCardPrivate)card;
        _cardType = _card.getType();
        _name = _card.getName();
        _metadata = (GCardMetadataPrivate)_card.getMetadata();
    }


    //--------------------------------------------------------------------------
    // CardApiEndpoint Interface
    //--------------------------------------------------------------------------

    public boolean url(StringBuilder url)
    {
        url.append("cards");
        return false;
    }

    public int methodType()
    {
        return 2;
    }

    public String post()
    {
        // The body holds type_id from the card type, plus name and metadata only when they carry
        // values, so an empty name or absent metadata is left out of the JSON.
        GPrimitive root = new Primitive(2);
        root.put(Helpers.staticString("type_id"), _cardType.getId());
        if (!Helpers.isEmpty(_name))
        {
            root.put(Helpers.staticString("name"), _name);
        }
        if (_metadata != null && _metadata.get() != null)
        {
            root.put(Helpers.staticString("metadata"), _metadata.get());
        }
        return JsonSerializer.toString(root);
    }

    public boolean process()
    {
        // The no-argument process reports success without doing any work; the parsed response is
        // handled in process(data).
        return true;
    }

    public boolean process(GPrimitive data)
    {
        GPrimitive prim;

        // If there was an overall error parsing this result then
        // the code will be something other than 200.
        _success = (200L == data.getLong(Helpers.staticString("code")));

        // Drill down through all of the fields, but parse them all
        // regardless of overall error code
        prim = data.get(Helpers.staticString("body"));
        // The returned card sits in a body field nested inside the outer body; both levels are
        // read before the card manager updates the local card from it with the flag true.
        prim = prim.get(Helpers.staticString("body"));
        _cardManager.updateCardFromServer(_card, prim, true);

        return true;
    }

    public void cancel()
    {
    }


    //  PRIVATE
    private GCardManagerPrivate _cardManager;
    private GCardPrivate _card;
    private GCardType _cardType;
    private String _name;
    private GCardMetadataPrivate _metadata;
    private boolean _success;
}
