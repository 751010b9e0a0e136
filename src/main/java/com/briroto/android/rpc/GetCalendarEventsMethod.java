/*
 * Asks for calendar events. call sends a bare message, and handle starts CalendarSnapshotListener
 * with the gateway, connection and briroto, which takes over producing the answer.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

public class GetCalendarEventsMethod implements GRpcMethod {
	@Override
	public String getName() {
		return Helpers.staticString("get_calendar_events");
	}

	@Override
	public void call(GMessageGateway gateway,
									 GConnection connection,
									 GArray<Object> parameters) {

		// No arguments are sent; the request carries only its name.
		GPrimitive message = RpcMessages.createMessage(getName());
		gateway.sendData(connection, message);
	}

	@Override
	public void handle(GMessageGateway gateway,
										 GConnection connection,
										 GPrimitive body,
										 GArray<Object> parameters) {

		GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(parameters);
		CalendarSnapshotListener.start(gateway, connection, briroto);
	}
}
