/*
 * Posts an expire request for one ticket and moves that ticket's expire time according to the
 * parsed response.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;

public class TicketExpireRequest extends BaseApiRequest
{
	public TicketExpireRequest(GBrirotoPrivate briroto, GTicket ticket) {
		m_briroto = briroto;
		m_ticket = (GTicketPrivate)ticket;
		response = m_response = new ServerResponseParser();
    }
	
	public void cancel() {
		// A fresh parser discards any values parsed so far.
		response = m_response = new ServerResponseParser();
	}

	public int methodType() {
		return METHOD_POST;
	}

	public boolean process()
	{
		boolean result = m_response.result.equals("ok");

		if (result) {
			// On success a zero end time leaves the ticket's expire time unchanged.
			if (0 != m_response.m_end_time) {
				m_ticket.setExpireTime(m_response.m_end_time, true);
			}
		}
		else if (m_response.error.equals("incorrect_state")) {
			//  Force expired on next update if we're not expired now.
			m_ticket.setExpireTime(m_briroto.getTime() - 1, true);
		}

		return result;
	}

	public boolean url(StringBuilder sb) {
		// For a ticket id of 42 the path built is tickets/42/expire.
		sb.append("tickets/");
		sb.append(m_ticket.getId());
		sb.append("/expire");
		return false;
	}

    public GBrirotoPrivate m_briroto;
    public GTicketPrivate m_ticket;
    public ServerResponseParser m_response;
}
