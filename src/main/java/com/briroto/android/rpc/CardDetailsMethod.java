/*
 * Carries a request for one card's details. call sends the card id together with the "members" and
 * "invites" primitives taken from its parameters. handle checks that "arguments" and "id" exist
 * and fills in false for any missing flag. It then passes the briroto, id and both flags to
 * CardDetailsReply to answer on the same connection.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

public class CardDetailsMethod implements GRpcMethod {
	@Override
	public String getName() {
		return Helpers.staticString("get_card_details");
	}

	@Override
	public void call(GMessageGateway gateway,
	                 GConnection connection,
	                 GArray<Object> parameters) {

		// Parameters must hold the card, the members flag and the invites flag in that order; any
		// other type fails the cast.
		GCard card = (GCard) parameters.at(0);
		GPrimitive members = (GPrimitive) parameters.at(1);
		GPrimitive invites = (GPrimitive) parameters.at(2);
		GPrimitive message = RpcMessages.createMessage(getName());
		GPrimitive arguments = CoreFactory.createPrimitive(2);
		arguments.put(Helpers.staticString("id"), card.getId());
		arguments.put(Helpers.staticString("members"), members);
		arguments.put(Helpers.staticString("invites"), invites);
		message.put(Helpers.staticString("arguments"), arguments);
		gateway.sendData(connection, message);
	}

	@Override
	public void handle(GMessageGateway gateway,
	                   GConnection connection,
	                   GPrimitive request,
	                   GArray<Object> parameters) {

		GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(parameters);
		RpcMessages.providerUnpackSink(parameters);
		GPrimitive arguments = request.get(Helpers.staticString("arguments"));
		// A request without "arguments" or without "id" is dropped with no reply and no error.
		if( null == arguments )
		{
			return;
		}
		GPrimitive id = arguments.get(Helpers.staticString("id"));
		if( null == id )
		{
			return;
		}
		GPrimitive members = arguments.get(Helpers.staticString("members"));
		GPrimitive invites = arguments.get(Helpers.staticString("invites"));
		// Missing flags become false primitives, so the reply never receives a null flag.
		members = null != members ? members : CoreFactory.createPrimitive(false);
		invites = null != invites ? invites : CoreFactory.createPrimitive(false);
		CardDetailsReply reply = new CardDetailsReply();
		reply.call(gateway, connection, RpcMessages.packParameters(briroto, id, members, invites));
	}
}
