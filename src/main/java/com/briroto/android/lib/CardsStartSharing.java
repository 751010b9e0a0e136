/*
 * Builds a request to a card's ticket path and sends the card ticket as JSON. It then copies every
 * invite in the reply into the ticket. The constructor takes the card id, the ticket and the
 * no-invites flag, and encodes the ticket into a map primitive. url() builds the path, and post()
 * turns that map into JSON text. process(GPrimitive) reads the status code and the invites list
 * from the nested reply body.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class CardsStartSharing extends CardApiEndpoint {
	public CardsStartSharing(GBrirotoPrivate briroto,
						     GCard card,
						     GCardTicketPrivate cardTicket,
						     boolean noInvites) {
		_cardManager = briroto.getCardManagerPrivate();
		_cardId = card.getId();
		_ticket = cardTicket.getTicket();
		_noInvites = noInvites;

		// Map primitive
		_body = CoreFactory.createPrimitive(2);
		// The ticket is encoded with flags 0 once, at construction. Each later call to post()
		// serializes this same map again.
		cardTicket.encode(_body, 0);
	}

	/* GApiEndpoint Implementation */

	@Override
	public boolean url(StringBuilder sb) {
		sb.append("cards/");
		sb.append(_cardId);
		sb.append("/ticket");

		// Returns true only when the no_invites query parameter is added. Without the flag, the
		// path ends at "/ticket" and the method returns false.
		boolean doPost = false;
		if (_noInvites) {
			sb.append("?no_invites=true");
			doPost = true;
		}

		return doPost;
	}

	@Override
    public String post() {
        String json = JsonSerializer.toString(_body);
        return json;
    }

	public boolean process(GPrimitive message) {
		// Only an exact 200 sets success; any other code, including other 2xx codes, leaves it
		// false.
		_success = (200L == message.getLong(Helpers.staticString("code")));
		GPrimitive httpBody = message.get(Helpers.staticString("body"));
		GPrimitive body = httpBody.get(Helpers.staticString("body"));
		// The invites list sits two levels deep, because the HTTP body map holds its own "body"
		// map.
		GPrimitive invites = body.get(Helpers.staticString("invites"));

		// Always add any invites that were returned immediately.
		int numInvites = invites.size();
		for (int ii = 0; ii < numInvites; ++ii) {
			GPrimitive invite = invites.get(ii);
			// The type string is mapped to an enum value. The reference is set after the invite is
			// built, since the factory only takes type, name and address.
			int inviteType = BrirotoTools.inviteTypeStringToEnum(invite.getString(Helpers.staticString("type")));
			String name = invite.getString(Helpers.staticString("name"));
			String address = invite.getString(Helpers.staticString("address"));
			String reference = invite.getString(Helpers.staticString("reference"));
			GInvite realInvite = BrirotoFactory.createInvite(inviteType, name, address);
			realInvite.setReference(reference);
			_ticket.addInvite(realInvite);
		}

		// Returns true whatever the status code was; the outcome is kept only in _success.
		return true;
	}

	@Override
	public int methodType() {
        // POST
        return 2;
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
	private GTicket _ticket;
	private boolean _noInvites;

	private GPrimitive _body;
	private boolean _success;
}
