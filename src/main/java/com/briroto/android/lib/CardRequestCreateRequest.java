/*
 * Builds the POST request that asks for a card, sending the ticket's invitees as the JSON body.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

public class CardRequestCreateRequest extends JsonCommand
{
    public String                    cardId;
    public GCardTicketPrivate        ticket;
    public GCardManagerPrivate       cardManager;

    public CardRequestCreateRequest(HandoffSink listener, GCardPrivate card, GCardTicketPrivate ticket)
    {
        this.listener = listener;
        // The card id is read once here, so the URL uses the id the card had at construction time.
        this.cardId = card.getId();
        this.ticket = ticket;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        GPrimitive prim = CoreFactory.createPrimitive(2);
        // InviteesEncoder fills the new primitive from the ticket, and the result is serialized as
        // the request body. A URL for card id "abc" would be cards/abc/request?activity=true.
        InviteesEncoder.encode(this.ticket, prim);
        return JsonSerializer.toString(prim);
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("cards/");
        url.append(this.cardId);
        url.append("/request?activity=true");
        return true;
    }
}
