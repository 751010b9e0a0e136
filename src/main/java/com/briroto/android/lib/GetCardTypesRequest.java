/*
 * Fetches the list of card types with a GET to "cards/types", with no body and no query string.
 */
package com.briroto.android.lib;

public class GetCardTypesRequest extends JsonCommand
{
    public GetCardTypesRequest(HandoffSink listener)
    {
        this.listener = listener;
    }

    @Override public boolean url(final StringBuilder urlBuilder)
    {
        urlBuilder.append("cards/types");
        return false;
    }

    @Override public int methodType()
    {
        return METHOD_GET;
    }
}
