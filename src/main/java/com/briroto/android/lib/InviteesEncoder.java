/*
 * Fills a request payload from a card ticket. Optional invite code, ticket id and reference are
 * added when present, and an invitees object is always added that names either specific card
 * members or all members.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class InviteesEncoder
{
	public static void encode(GCardTicketPrivate cardTicket, GPrimitive payload)
	{
		String invite_code = cardTicket.getInviteCode();
		// Each optional key is added only when non-empty, so the payload omits the key instead of
		// sending an empty value.
		if (!Helpers.isEmpty(invite_code))
		{
			payload.put(Helpers.staticString("invite_code"), invite_code);
		}

		GTicket ticket = cardTicket.getTicket();
		if (ticket != null)
		{
			String ticket_id = ticket.getId();
			if (!Helpers.isEmpty(ticket_id))
			{
				payload.put(Helpers.staticString("ticket_id"), ticket_id);
			}
		}

		String invite_reference = cardTicket.getReference();
		if (!Helpers.isEmpty(invite_reference))
		{
			payload.put(Helpers.staticString("reference"), invite_reference);
		}

		GPrimitive invitees = new Primitive(2);
		GArray<GCardMemberDescriptor> members = cardTicket.getCardMembers();
		// Two members with ids a and b give invitees {type: list, list: [{member_id: a},
		// {member_id: b}]}. A null or empty member list gives {type: all} with no list key.
		if((members != null) && (members.length() > 0))
		{
			GPrimitive member_list = CoreFactory.createPrimitive(1);
			int count = members.length();
			GCardMemberDescriptor memberDescriptor;
			GPrimitive memberObject;
			for(int i = 0; i < count; ++i)
			{
				memberDescriptor = members.at(i);
				memberObject = CoreFactory.createPrimitive(2);
				memberObject.put(Helpers.staticString("member_id"), memberDescriptor.getId());
				member_list.put(memberObject);
			}
			invitees.put(Helpers.staticString("type"), Helpers.staticString("list"));
			invitees.put(Helpers.staticString("list"), member_list);
		}
		else
		{
			invitees.put(Helpers.staticString("type"), Helpers.staticString("all"));
		}

		// This entry is written even when none of the optional keys were.
		payload.put(Helpers.staticString("invitees"), invitees);
	}
}
