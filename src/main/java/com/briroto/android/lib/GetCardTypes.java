/*
 * Endpoint that requests the list of card types and passes the server's nested body to the card
 * manager. The real work is in process(GPrimitive), which reads the status code and body.body; the
 * no-argument process only returns true.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/** API endpoint to get all card types. */
class GetCardTypes extends CardApiEndpoint
{
    /**
     * Constructs the endpoint.
     * @param briroto Main briroto instance.
     */
    public GetCardTypes(GBrirotoPrivate briroto)
    {
        _cardManager = briroto.getCardManagerPrivate();
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("cards/types");
        // Returns false because the URL has no query string; the endpoints here that append one,
        // such as GetSingleCard, return true.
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
        // _success records whether the status was 200, but the body is passed to the card manager
        // in both cases.
        _success = (200 == result.getLong(Helpers.staticString("code")));
        GPrimitive response = result.get(Helpers.staticString("body"));
        GPrimitive body = response.get(Helpers.staticString("body"));
        _cardManager.updateCardTypesFromServer(body);
        return true;
    }

    @Override
    public void cancel()
    {
    }

    private GCardManagerPrivate _cardManager;
    private boolean _success;
}
