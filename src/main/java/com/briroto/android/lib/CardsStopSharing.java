/*
 * Sends a DELETE to the same cards/<id>/ticket path that CardsStartSharing posts to. It records
 * whether the reply code was exactly 200.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class CardsStopSharing extends CardApiEndpoint {
	public CardsStopSharing(GBrirotoPrivate briroto, GCard card) {
		_cardManager = briroto.getCardManagerPrivate();
		_cardId = card.getId();
	}

	/* GApiEndpoint Implementation */

	@Override
	public boolean url(StringBuilder sb) {
		sb.append("cards/");
		sb.append(_cardId);
		sb.append("/ticket");

		// Returns false because no query string is added. The path matches the start-sharing
		// request without its no_invites suffix.
		return false;
	}

	public boolean process(GPrimitive message) {
		// Only an exact 200 counts as success here.
		_success = (200L == message.getLong(Helpers.staticString("code")));
		GPrimitive httpBody = message.get(Helpers.staticString("body"));
		httpBody.get(Helpers.staticString("body"));

		return true;
	}

	@Override
	public int methodType() {
        // DELETE
        return BaseApiRequest.METHOD_DELETE;
    }

	@Override
	public boolean process() {
		return true;
	}

	@Override
	public void cancel() {
	}
	
	/* Properties */
	
	private GCardManagerPrivate _cardManager;
	private String _cardId;

	private boolean _success;
}
