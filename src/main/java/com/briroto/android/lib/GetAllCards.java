package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/** API endpoint to get all cards. */
class GetAllCards extends CardApiEndpoint
{
    /**
     * Constructs the endpoint.
     * @param briroto Main briroto instance.
     */
    public GetAllCards(GBrirotoPrivate briroto)
    {
        _cardManager = briroto.getCardManagerPrivate();
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("cards");
        // Every endpoint here that appends a query string returns true; this path has none.
        return false;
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
        // code holds the HTTP status and body.body holds the card list. The list is passed on only
        // when the status is 200.
        _success = (200 == result.getLong(Helpers.staticString("code")));
        if (!_success)
        {
            return true;
        }
        GPrimitive response = result.get(Helpers.staticString("body"));
        GPrimitive body = response.get(Helpers.staticString("body"));
        _cardManager.updateCardListFromServer(body, true, true);
        return true;
    }

    @Override
    public void cancel()
    {
    }

    private GCardManagerPrivate _cardManager;
    private boolean _success;
}
