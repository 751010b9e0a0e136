/*
 * Builds a DELETE request on a card's ticket with activity=true. The card id is read once in the
 * constructor, so later changes to the card do not alter the URL.
 */
package com.briroto.android.lib;

public class CardTicketActivityJob extends JsonCommand
{
	public CardTicketActivityJob(HandoffSink listener, GCardPrivate card)
	{
		// Save off the listener.
		this.listener = listener;

		// Save off the card ID.
		m_card_id = card.getId();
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
		url.append(m_card_id);
        url.append("/ticket");
        url.append("?activity=true");
		// True goes with the appended query string, as in the other jobs.
		return true;
	}

	public String m_card_id;
}
