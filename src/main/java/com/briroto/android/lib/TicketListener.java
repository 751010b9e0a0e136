package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.hal.Helpers;

/**
 * One-shot listener that removes itself after the matching ticket event or a qualifying event of
 * type 2. Mode 0 drives a CardRequestTask and any other mode a CardTicketTask. _listener must be
 * the matching type or the cast throws.
 */
public final class TicketListener implements GEventListener
{
	public TicketListener(int mode)
	{
		_mode = mode;
	}

	//	GEventListener implementation.
	@Override
	public final void eventsOccurred(GBriroto briroto, int eventType, int eventCode, Object target)
	{
		switch (_mode)
		{
			case 0:
			{
				CardRequestTask request = (CardRequestTask)_listener;
				if (1 == eventType)
				{
					if ((eventCode & 0x200000) != 0)
					{
						GUserTicket userTicket = (GUserTicket)target;
						// Matches on ticket code, so events for other tickets are ignored and the
						// listener stays registered.
						if (Helpers.safeEquals(userTicket.getTicket().getCode(), _ticketCode))
						{
							CardRequestTask.updateTicket(request, (GTicketPrivate)userTicket.getTicket());
							briroto.removeListener(Helpers.wrapThis(this));
						}
					}
				}
				else if (2 == eventType)
				{
					if ((eventCode & 2) != 0)
					{
						CardRequestTask.clearRequest(request);
						briroto.removeListener(Helpers.wrapThis(this));
					}
				}
				break;
			}

			default:
			{
				CardTicketTask task = (CardTicketTask)_listener;
				if (1 == eventType)
				{
					if ((eventCode & 0x100000) != 0)
					{
						GUserTicket userTicket = (GUserTicket)target;
						if (Helpers.safeEquals(userTicket.getTicket().getCode(), _ticketCode))
						{
							// Attach the card ticket's reference to this ticket.
							GTicketPrivate ticket = (GTicketPrivate)userTicket.getTicket();
							// The ticket is made non-standalone and given the card ticket's
							// reference before it is shown and applied.
							ticket.setStandalone(false);
							ticket.setReference(CardTicketTask.getCardTicket(task).getReference());

							// Show the share screen for the ticket.
							briroto.viewTicket(userTicket);

							CardTicketTask.applyTicket(task, (GTicketPrivate)userTicket.getTicket());
							briroto.removeListener(Helpers.wrapThis(this));

							// Force a server post.
							((GBrirotoPrivate)briroto).getServerPost().doPost(5000);
						}
					}
				}
				else if (2 == eventType)
				{
					if ((eventCode & 2) != 0)
					{
						CardTicketTask.clearTicketTask(task);
						briroto.removeListener(Helpers.wrapThis(this));
					}
				}
				break;
			}
		}
	}

	public String _ticketCode;
	public CardEventHandler _listener;

	public final int _mode;
}
