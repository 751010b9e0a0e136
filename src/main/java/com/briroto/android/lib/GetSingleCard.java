package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/** API endpoint to get a single card. */
class GetSingleCard extends CardApiEndpoint
{
    /**
     * Constructs the endpoint.
     * @param briroto Main briroto instance.
     * @param card The card to use in calling this endpoint.
     */
    public GetSingleCard(GBrirotoPrivate briroto, GCard card)
    {
        _cardManager = briroto.getCardManagerPrivate();
        _card = (GCardPrivate)card;
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("cards/");
        // Produces cards/<id>?members=true. url returns true because a query string is appended.
        sb.append(_card.getId());

        sb.append("?members=true");

        return true;
    }

    @Override
    public int methodType()
    {
        return 1;
    }

    @Override
    public boolean process()
    {
        return true;
    }

    public boolean process(GPrimitive result)
    {
        // code holds the HTTP status and body.body holds the card data. The data is applied to
        // _card only when the status is 200.
        _success = (200 == result.getLong(Helpers.staticString("code")));
        if (!_success)
        {
            return true;
        }
        GPrimitive response = result.get(Helpers.staticString("body"));
        GPrimitive body = response.get(Helpers.staticString("body"));
        _cardManager.updateCardFromServer(_card, body, true);
        return true;
    }

    @Override
    public void cancel()
    {
    }

    private GCardManagerPrivate _cardManager;
    private GCardPrivate _card;
    private boolean _success;
}
