/*
 * Builds a POST request to a card's ticket path whose JSON body holds the ticket's invitees,
 * encoded by InviteesEncoder into a fresh primitive each time post() runs.
 */
package com.briroto.android.lib;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

public class CardTicketEndpoint extends JsonCommand {

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        // Construct proper JSON payload using our shared invitee encoder
        GPrimitive req = CoreFactory.createPrimitive(2);
        InviteesEncoder.encode(m_ticket, req);

        return JsonSerializer.toString(req);
    }

    @Override
    public boolean url(StringBuilder s)
    {
        s.append("cards/");
        s.append(m_cardId);
        s.append("/ticket?activity=true");
        return true;
    }

    public String m_cardId;
    public GCardTicketPrivate m_ticket;

    public CardTicketEndpoint(HandoffSink listener, GCardPrivate card, GCardTicketPrivate ticket) {
        super();
        this.listener = listener;
        // Only the card id is kept, read once here, so the URL uses the id the card had at
        // construction rather than at send time.
        m_cardId = card.getId();
        m_ticket = ticket;
    }
}
