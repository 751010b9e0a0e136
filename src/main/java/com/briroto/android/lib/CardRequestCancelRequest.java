/*
 * Builds a DELETE command for one card's request resource. The card id is read once, in the
 * constructor. For a card id c, the path is cards/c/request?activity=true.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;

public class CardRequestCancelRequest
	extends JsonCommand
{
	public CardRequestCancelRequest(HandoffSink listener, GCard card)
	{
		this.listener = listener;

		cardId = card.getId();
	}

	@Override
	public boolean url(StringBuilder outUrl)
	{
		outUrl.append("cards/");
		outUrl.append(cardId);
		outUrl.append("/request?activity=true");

		return true;
	}

	@Override
	public int methodType()
	{
		return METHOD_DELETE;
	}

	public String cardId;
}
