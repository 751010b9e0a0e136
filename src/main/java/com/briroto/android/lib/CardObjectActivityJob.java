/*
 * Builds a DELETE request that targets one object on a card. The path is made from the card id and
 * the object id, plus an activity=true query; the listener is stored for the base JsonCommand.
 */
package com.briroto.android.lib;

public class CardObjectActivityJob extends JsonCommand
{
	public CardObjectActivityJob(HandoffSink listener, GCardPrivate card, GCardObjectPrivate card_object)
	{
		// Save off the listener.
		this.listener = listener;

		// Save off the card.
		m_card = card;
		
		// Save off the card object.
		m_object = card_object;
	}

    @Override
    public int methodType()
    {
        return METHOD_DELETE;
    }

    @Override
	public boolean url(StringBuilder url)
	{
		url.append("cards/");
		url.append(m_card.getId());
        url.append("/objects/");
        url.append(m_object.getId());
        // Returns true, which matches the other jobs here, where true goes with a URL that carries
        // a query string.
        url.append("?activity=true");
		return true;
	}

    public GCardObjectPrivate  m_object;
	public GCardPrivate        m_card;
}
