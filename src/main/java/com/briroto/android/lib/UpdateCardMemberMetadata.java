/*
 * Sends a PUT that replaces the metadata of one member of a card with a JSON form of the primitive
 * cloned at construction. process(GPrimitive) records whether the response code was 200.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class UpdateCardMemberMetadata  extends CardApiEndpoint
{
    public UpdateCardMemberMetadata(GBrirotoPrivate briroto, String cardId, String memberId, GPrimitive metadata)
    {
        _cardManager = briroto.getCardManagerPrivate();
        _cardId = cardId;
        _memberId = memberId;
        _metadata = metadata.clone();
    }

    @Override
    public boolean url(StringBuilder buff)
    {
        buff.append("cards/");
        // The card and member ids are appended as given, without the URL encoding that
        // UnlinkAccount applies to its type.
        buff.append(_cardId);
        buff.append("/members/");
        buff.append(_memberId);
        buff.append("/metadata");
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
        return JsonSerializer.toString(_metadata);
    }

    @Override
    public boolean process()
    {
        return true;
    }

    public boolean process(GPrimitive data)
    {
        long statusCode = data.getLong(Helpers.staticString("code"));
        // Only a code of exactly 200 counts as success, so another 2xx code such as 204 leaves
        // _success false.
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
    private String _cardId;
    private String _memberId;
    private GPrimitive _metadata;
    private GCardManagerPrivate _cardManager;
}
