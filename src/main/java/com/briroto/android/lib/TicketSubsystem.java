/*
 * Declares a ticket subsystem's contract: start and stop with a Briroto instance, config updates,
 * ticket add and remove notices, flushing and TicketCallback registration.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface TicketSubsystem extends GCommon
{
	void addListener(TicketCallback callback);
	void flush();
	void ticketAdded(GTicket ticket);
	void ticketRemoved(GTicket ticket);
	void setConfig(GPrimitive config);
	void start(GBriroto briroto);
	void stop();
}
