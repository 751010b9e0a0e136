/*
 * Connects the app's tickets to a Pebble watchapp. When the watch asks for data, it sends active,
 * favorite, recent and phone-favorite tickets as dictionaries whose text fields share a fixed
 * character budget. It also handles watch commands that resend, expire or extend a ticket, named
 * by the short id given out in the latest transfer. Outgoing dictionaries pass through one static
 * queue in which only the head is in flight: ackReceived and nackReceived advance or retry it, and
 * a watchdog armed on each send empties the queue if no reply comes within 8 seconds. All state is
 * static; _ticketMap and _currentId restart with each full transfer, so ids only mean something
 * within the latest one.
 */
package com.briroto.android.briroto.partners.pebble;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.hal.GPhoneFavoriteProvider;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCP;
import com.briroto.android.lib.GPhoneFavorite;
import com.briroto.android.lib.GTicketPrivate;

import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PebbleHelper
{
	/**
	 * Receivers in PebbleReceiver and PebbleService are built with this UUID, so PebbleKit hands
	 * them the data, acks and nacks of this watchapp.
	 */
	public static final UUID BRIROTO_UUID = UUID.fromString("738ff850-e664-4438-8534-7f829a3a071d");

	private static final int DEVICE_TYPE_ANDROID = 0;
	/**
	 * Values for BRIROTO_KEY_TYPE that mark control messages rather than ticket rows; they sit at
	 * the top of the byte range, away from the row types 0x00 to 0x04 below.
	 */
	private static final byte TYPE_END_TRANSMISSION = 127;
	private static final byte TYPE_META_INFO = 126;
	private static final byte TYPE_MODIFIED_DATA = 125;
	private static final byte TYPE_PROMPT_REFRESH = 124;

	/**
	 * Keys 0 to 7 describe one ticket row or modification, while keys 20 to 25 appear only in the
	 * meta-info message.
	 */
	private static final int BRIROTO_KEY_TYPE = 0;
	private static final int BRIROTO_KEY_NAME = 1;
	private static final int BRIROTO_KEY_RECIPIENTS = 2;
	private static final int BRIROTO_KEY_DURATION = 3;
	private static final int BRIROTO_KEY_MESSAGE = 4;
	private static final int BRIROTO_KEY_DESTINATION = 5;
	private static final int BRIROTO_KEY_ID = 6;
	private static final int BRIROTO_KEY_EXPIRE = 7;
	private static final int BRIROTO_KEY_FAV_COUNT = 20;
	private static final int BRIROTO_KEY_RECENT_COUNT = 21;
	private static final int BRIROTO_KEY_CALL_LOG_COUNT = 22;
	private static final int BRIROTO_KEY_ACTIVE_COUNT = 23;
	private static final int BRIROTO_KEY_FAV_CONTACT_COUNT = 24;
	private static final int BRIROTO_KEY_DEVICE_TYPE = 25;

	private static final byte TYPE_ACTIVE = 0x00;
	private static final byte TYPE_FAVORITE = 0x01;
	private static final byte TYPE_RECENT = 0x02;
	private static final byte TYPE_CALL_LOG = 0x03;
	private static final byte TYPE_PHONE_FAV = 0x04;

	/**
	 * Keys sent by the watch; handleData treats the presence of each key as a command and its
	 * integer value as a ticket id, except for the fetch key, whose value is ignored.
	 */
	private static final int BRIROTO_FETCH_DATA_KEY = 70;
	private static final int BRIROTO_SEND_BRIROTO = 71;
	private static final int BRIROTO_EXPIRE_BRIROTO = 72;
	private static final int BRIROTO_PLUS15_BRIROTO = 73;

	/**
	 * Next id for a formatted ticket, sent as int16 and used as the _ticketMap key;
	 * sendRecipientInfoToWatch resets it to 0.
	 */
	private static short _currentId = 0;

	/**
	 * The head is the message currently sent and awaiting a reply; it stays queued until an ack, a
	 * third nack or the watchdog removes it.
	 */
	private static Queue<PebbleDictionary> _messageQueue = new LinkedList<PebbleDictionary>();
	/**
	 * queueMessage starts a send only while this is false, so at most one message is outstanding
	 * at a time.
	 */
	private static boolean _waitingOnAck = false;
	/**
	 * Consecutive nacks for the current head; cleared on an ack or when the head is dropped.
	 */
	private static int _nackCount;

	/**
	 * Lets watch commands name a ticket by the short id sent with its row.
	 */
	private static Map<Short, GTicket> _ticketMap = new HashMap<Short, GTicket>();

	/**
	 * Cancels the watchdog, drops the acknowledged head and sends the next message, or clears
	 * _waitingOnAck when none is left so the next queueMessage starts sending again.
	 */
	public static void ackReceived()
	{
		_handler.removeCallbacks(_ackNackWatchdog);
		_nackCount = 0;

		// remove() throws on an empty queue, as after the watchdog cleared it; swallowing that
		// means a late ack only clears the flag.
		try {
			_messageQueue.remove();
		}
		catch (Exception ex) {
		}

		if(_messageQueue.peek() != null)
		{
			sendDataToWatch(_messageQueue.peek());
		}
		else
		{
			_waitingOnAck = false;
		}
	}

	/**
	 * A ticket counts as known only if a mapped ticket matches by isEqual and has the same expire
	 * time, so a changed expiry makes it unknown.
	 */
	public static boolean doesPebbleKnowThisTicket(GTicket ticket) {
		for (Iterator<GTicket> iterator = _ticketMap.values().iterator(); iterator.hasNext(); ) {
			GTicket inList = iterator.next();

			if (inList.isEqual(ticket)) {
				//Now check expire date
				if (inList.getExpireTime() == ticket.getExpireTime()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Registers the ticket under the current id and builds one row, fitting name, recipients,
	 * message and destination into a combined 63 characters (16+16+16+15), where short fields lend
	 * their unused room to long ones.
	 */
	private static PebbleDictionary formatTicketToTransmit(GTicket gTicket, byte type)
	{
		GTicketPrivate ticket = (GTicketPrivate) gTicket;
		PebbleDictionary data = new PebbleDictionary();

		//add to id map
		_ticketMap.put(_currentId, ticket);

		//Name, recipients and message get 16 characters each, the destination 15
		String name = ticket.getName();
		StringBuilder recipients = new StringBuilder();
		GArray<GInvite> invites = ticket.getInvites();

		// Joins the names of invites not of the listed types with commas; the trailing comma is
		// removed after the loop.
		for(int j=0; j< invites.length(); j++)
		{
			GInvite invite = invites.at(j);

			if( invite.getType() != 11
					&& invite.getType() != 9
					&& invite.getType() != 6
					&& invite.getType() != 8
					&& invite.getType() != 5 )
			{
				recipients.append(invite.getName()).append(",");
			}
		}
		if(recipients.length() != 0) {
			recipients.deleteCharAt(recipients.length() - 1);
		}

		// Active rows show the expiry time, formatted per the device's 12/24-hour setting, in
		// place of the ticket name.
		if(type == TYPE_ACTIVE)
		{
			long expireTime = ticket.getExpireTime();
			name = "Expires:" + DateFormat.getTimeFormat(G.get().getApplicationContext()).format(new Date(expireTime));
		}

		// A ticket with no name falls back to its recipient list.
		if (name == null)
		{
			name = recipients.toString();
		}

		long dur = ticket.getDuration();
		String message = ticket.getMessage();

		if (message == null) {
			message = "";
		}

		String destination = "";
		GPlace dest = ticket.getDestination();

		if (dest != null) {
			destination = dest.getName();
		}

		//Populate so that we are as evenly distributed as possible
		int destLen = 15;
		int nameLen = 16;
		int recipLen = 16;
		int messLen = 16;
		int allocatedFromName = 0;
		int allocatedFromRecipients = 0;
		int allocatedFromMessage = 0;
		int allocatedFromDestination = 0;
		int leftInName = 0;
		int leftInRecipients = 0;
		int leftInMessage = 0;
		int leftInDestination = 0;

		// A field within its base length keeps its own length and adds its unused characters to
		// the spare pool; a longer field keeps the base length and records how many characters are
		// over.
		if (name.length() <= 16) {
			allocatedFromName += (16 - name.length());
			nameLen = name.length();
			leftInName = 0;
		}
		else
		{
			leftInName = name.length() - 16;
		}

		if (recipients.length() <= 16) {
			allocatedFromRecipients += (16 - recipients.length());
			recipLen = recipients.length();
			leftInRecipients = 0;
		}
		else
		{
			leftInRecipients = recipients.length() - 16;
		}

		if (message.length() <= 16) {
			allocatedFromMessage += (16 - message.length());
			messLen = message.length();
			leftInMessage = 0;
		}
		else
		{
			leftInMessage = message.length() - 16;
		}

		if (destination.length() <= 15) {
			allocatedFromDestination += (15 - destination.length());
			destLen = destination.length();
			leftInDestination = 0;
		}
		else
		{
			leftInDestination = destination.length() - 15;
		}

		//Hand out the unused space round-robin to the fields that overflow
		int allocated = 0;
		int currentStringBeingProcessed = 0;

		while(allocated<allocatedFromDestination+allocatedFromMessage+allocatedFromName+allocatedFromRecipients
				&&  (leftInName+leftInRecipients+leftInMessage+leftInDestination > 0))
		{
			switch(currentStringBeingProcessed % 4)
			{
				case 0:
					if(leftInName>0)
					{
						nameLen++;
						leftInName--;
						allocated++;
					}
					break;
				case 1:
					if(leftInRecipients>0)
					{
						recipLen++;
						leftInRecipients--;
						allocated++;
					}
					break;
				case 2:
					if(leftInMessage>0)
					{
						messLen++;
						leftInMessage--;
						allocated++;
					}
					break;
				case 3:
					if(leftInDestination>0)
					{
						destLen++;
						leftInDestination--;
						allocated++;
					}
					break;
			}
			currentStringBeingProcessed++;
		}

		//Truncate values to lengths calculated above
		if (name.length() > nameLen)
			name = name.substring(0, nameLen);
		if (recipients.length() > recipLen)
			recipients.delete(recipLen, recipients.length());
		if (message != null && message.length() > messLen)
			message = message.substring(0, messLen);
		if (destination.length() > destLen)
			destination = destination.substring(0, destLen);

		data.addInt8(BRIROTO_KEY_TYPE, type);
		data.addString(BRIROTO_KEY_NAME, name);
		data.addString(BRIROTO_KEY_RECIPIENTS, recipients.toString());
		data.addInt32(BRIROTO_KEY_DURATION, (int) dur);
		data.addString(BRIROTO_KEY_MESSAGE, message);
		data.addString(BRIROTO_KEY_DESTINATION, destination);
		data.addInt16(BRIROTO_KEY_ID, _currentId);
		// Incremented after use, so each row formatted in a transfer gets its own id.
		_currentId++;

		return data;
	}

	/**
	 * A ticket is listed only if at least one invite is of a type other than these four; unlike
	 * the recipient list, type 5 counts here.
	 */
	private static boolean isUsableTicket(GTicket ticket)
	{
		int countReal = 0;
		for(GInvite invite : ticket.getInvites())
		{
			if(invite.getType() != 11
					&& invite.getType() != 9
					&& invite.getType() != 6
					&& invite.getType() != 8)
				countReal++;
		}
		return (countReal>0);
	}

	/**
	 * Each command key is checked separately, so one dictionary may carry several, handled in the
	 * order send, expire, +15, fetch; ids missing from _ticketMap are ignored.
	 */
	public static void handleData(PebbleDictionary data)
	{
		if(data.getInteger(BRIROTO_SEND_BRIROTO) != null)
		{
			// getInteger yields a Long, narrowed to short to match the map's key type.
			GTicketPrivate ticket = (GTicketPrivate) _ticketMap.get((short)(long)data.getInteger(BRIROTO_SEND_BRIROTO));

			if(ticket != null)
			{
				// Sending builds a fresh ticket from the stored one, copying duration, message,
				// destination, source, name and each invite's type, name and address, with every
				// invite's brand set to "pebble".
				GTicketPrivate newTicket = (GTicketPrivate) BrirotoFactory.createTicket(ticket.getDuration(), ticket.getMessage(), ticket.getDestination());
				newTicket.setSource(ticket.getSource());
				newTicket.setName(ticket.getName());

				for (GInvite tinvite: ticket.getInvites()) {

					GInvite invite = BrirotoFactory.createInvite(tinvite.getType(), tinvite.getName(), tinvite.getAddress());
					invite.setBrand("pebble");
					newTicket.addInvite(invite);
				}

				//Switch the SMS send mode temporarily; the listener restores it once the invites are out
				GBriroto briroto = G.get().getBriroto();
				// The listener captures the current mode before setSmsSendMode changes it, which
				// is what lets it restore the old value.
				newTicket.addListener(new TicketInviteListener(briroto.getSmsSendMode()));
				briroto.setSmsSendMode(3);

				briroto.sendTicket(newTicket);
			}
		}

		// The stored ticket is found in history by its ticket id, or by its first invite's code
		// when it has none; the history entry is expired and the id dropped from the map.
		if(data.getInteger(BRIROTO_EXPIRE_BRIROTO) != null)
		{
			GTicketPrivate ticket = (GTicketPrivate) _ticketMap.get((short)(long)data.getInteger(BRIROTO_EXPIRE_BRIROTO));

			if(ticket != null)
			{
				GHistoryManager historyMgr = G.get().getBriroto().getHistoryManager();
				GTicket historyTicket;

				if (ticket.getId() != null) {
					historyTicket = historyMgr.findTicketByTicketId(ticket.getId());
				}
				else {
					historyTicket = historyMgr.findTicketByInviteCode(ticket.getInvites().at(0).getCode());
				}

				if(historyTicket != null)
				{
					historyTicket.expire();
				}

				_ticketMap.remove(Short.valueOf((short)(long)data.getInteger(BRIROTO_EXPIRE_BRIROTO)));
			}
		}

		// Adds 15 minutes to the history ticket's expiry; modify receives the remaining time until
		// the new expiry, so an expiry 10 minutes away gives 25 minutes, 1,500,000 ms.
		if(data.getInteger(BRIROTO_PLUS15_BRIROTO) != null)
		{
			GTicketPrivate ticket = (GTicketPrivate) _ticketMap.get((short)(long)data.getInteger(BRIROTO_PLUS15_BRIROTO));

			if(ticket != null)
			{
				GHistoryManager historyMgr = G.get().getBriroto().getHistoryManager();
				// Unlike expiry, this lookup uses only the first invite's code.
				GTicket historyTicket = historyMgr.findTicketByInviteCode(ticket.getInvites().at(0).getCode());

				if(historyTicket != null)
				{
					long curTime = G.get().getBriroto().getTime();
					long expireTime = historyTicket.getExpireTime() + 15*60*1000;
					int delta_time = (int)(expireTime - curTime);

					historyTicket.modify(delta_time, null, null);

					String expireNewTime ="Expires:" + DateFormat.getTimeFormat(G.get().getApplicationContext()).format(new Date(expireTime));

					// The watch gets the new expiry text in a TYPE_MODIFIED_DATA message under the
					// id it sent.
					PebbleDictionary newData = new PebbleDictionary();
					newData.addInt8(BRIROTO_KEY_TYPE, TYPE_MODIFIED_DATA);
					newData.addInt32(BRIROTO_KEY_ID, (int)(long)data.getInteger(BRIROTO_PLUS15_BRIROTO));
					newData.addString(BRIROTO_KEY_EXPIRE, expireNewTime);

					queueMessage(newData);
				}
			}
		}

		// Fetching rebuilds and queues the whole data set.
		if(data.getInteger(BRIROTO_FETCH_DATA_KEY) != null)
			sendRecipientInfoToWatch();
	}

	/**
	 * Resends the head on each nack; on the third consecutive nack the head is dropped and the
	 * next message goes out instead.
	 */
	public static void nackReceived()
	{
		Log.d("PebbleHelper", "Nack received");

		_handler.removeCallbacks(_ackNackWatchdog);
		_nackCount++;

		//Get rid of the top message if we have tried to send it 3 times or more
		if(_nackCount>=3)
		{
			_nackCount = 0;

			try {
				_messageQueue.remove();
			}
			catch (Exception ex) {
			}
		}

		if(_messageQueue.peek() != null)
		{
			sendDataToWatch(_messageQueue.peek());
		}
		else
		{
			_waitingOnAck = false;
		}
	}

	/**
	 * Appends, and sends only when nothing is in flight; otherwise ackReceived or nackReceived
	 * sends it in turn, so messages reach the watch in queue order.
	 */
	public static void queueMessage(PebbleDictionary dict)
	{
		_messageQueue.offer(dict);

		if(!_waitingOnAck)
		{
			_waitingOnAck = true;
			sendDataToWatch(_messageQueue.peek());
		}
	}

	/**
	 * Sends without dequeuing; every send arms the watchdog, which ackReceived and nackReceived
	 * cancel.
	 */
	private static void sendDataToWatch(PebbleDictionary data)
	{
		Context ctx = G.get().getApplicationContext();

		if(!isPebbleConnected())
			return;

		PebbleKit.sendDataToPebble(ctx, BRIROTO_UUID, data);

		//Reset the queue if no ack/nack arrives within 8 seconds
		_handler.postDelayed(_ackNackWatchdog, 8000);
	}

	/**
	 * Sends a notification by broadcast intent, outside the message queue and without the watchapp
	 * UUID.
	 */
	public static void sendPebbleNotification(Context context, String title, String message)
	{
		if(!isPebbleConnected())
			return;

		// Build the notification intent
		final Intent jsonData = new Intent("com.getpebble.action.SEND_NOTIFICATION");

		final Map<String, String> data = new HashMap<String, String>();
		data.put("title", title);
		data.put("body", message);
		// notificationData is a JSON array holding one object with title and body.
		final JSONObject jsonObject = new JSONObject(data);
		final String notificationData = new JSONArray().put(jsonObject).toString();

		// Information for how pebble should handle the notification
		jsonData.putExtra("messageType", "PEBBLE_ALERT");
		jsonData.putExtra("sender", "Briroto");
		jsonData.putExtra("notificationData", notificationData);

		// Send intent to Pebble
		context.sendBroadcast(jsonData);
	}

	/**
	 * Full transfer: resets ids and the map, gathers the tickets, then queues meta info, all rows
	 * grouped by category, and an end marker, so the watch learns the counts before any row
	 * arrives.
	 */
	private static void sendRecipientInfoToWatch()
	{
		_currentId = 0;
		_ticketMap.clear();

		//We are going to need these
		GFavoritesManager favManager = G.get().getBriroto().getFavoritesManager();
		GHistoryManager entryManager = G.get().getBriroto().getHistoryManager();
		long currentTime = G.get().getBriroto().getTime();

		GVector<GTicket> activeTickets = new GVector<GTicket>();

		GVector<GTicket> favorites = new GVector<GTicket>();
		Iterator<GTicket> favIterator = favManager.getFavorites().iterator();

		while (favIterator.hasNext()) {
			GTicket ticket = favIterator.next();

			if(isUsableTicket(ticket)) {
				favorites.add(ticket);
			}
		}

		GVector<GTicket> recent = new GVector<GTicket>();
		Iterator<GTicket> histIterator = entryManager.getTickets().iterator();
		while (histIterator.hasNext())
		{
			GTicket ticket = histIterator.next();
			// History tickets with a card id are skipped entirely, listed as neither active nor
			// recent.
			if (HelperCards.getCardIdForTicket(ticket) != null)
				continue;
			boolean isInFavorites = false;

			//Tickets that haven't expired yet are active
			long expiresInMs = ticket.getExpireTime()-currentTime;
			// Active tickets are taken before the usability and favorite checks, so a ticket can
			// be sent both as active and as favorite or recent, under separate ids.
			if(expiresInMs>0)
				activeTickets.add(ticket);

			for (GTicket favTicket : favorites)
			{
				if (favTicket.isEqual(ticket))
				{
					isInFavorites = true;
					break;
				}
			}

			if (isUsableTicket(ticket) && !isInFavorites)
			{
				//Get tickets from the last 48 hours
				long timeDiff = G.get().getBriroto().getTime() - ticket.getStartTime();
				// 172800000 ms is 48 hours; this uses a fresh getTime rather than currentTime.
				if (timeDiff < 172800000)
				{
					recent.add(ticket);
				}
			}
		}

		//Send phone faves
		GPhoneFavoriteProvider favoritesProvider = HalFactory.createPhoneFavoriteProvider(G.get().getApplicationContext());
		favoritesProvider.refresh(true);

		Iterable<GPhoneFavorite> favorites_phone = favoritesProvider.getPhoneFavorites();

		GVector<GTicket> favorites_phone_tickets = new GVector<GTicket>();

		if(favorites_phone != null)
		{
			// Phone favorites become tickets with a 30-minute duration and the contact-address
			// source, so they format like other rows.
			Iterator<GPhoneFavorite> favIterator_phone = favorites_phone.iterator();
			while (favIterator_phone.hasNext()) {
				GPhoneFavorite ticket = favIterator_phone.next();
				GTicketPrivate ticket2 = (GTicketPrivate)ticket.toTicket();
				ticket2.setName(ticket.getName());
				ticket2.setDuration(30*60*1000);
				ticket2.setSource(GCP.SOURCE_CONTACT_ADDRESS());
				favorites_phone_tickets.add(ticket2);
			}
		}

		//Send our meta info first
		PebbleDictionary metaInfo = new PebbleDictionary();
		metaInfo.addInt8(BRIROTO_KEY_TYPE, TYPE_META_INFO);
		metaInfo.addInt32(BRIROTO_KEY_ACTIVE_COUNT, activeTickets.length());
		metaInfo.addInt32(BRIROTO_KEY_FAV_COUNT, favorites.length());
		metaInfo.addInt32(BRIROTO_KEY_RECENT_COUNT, recent.length());
		// No TYPE_CALL_LOG rows are queued, so the count is sent as 0.
		metaInfo.addInt32(BRIROTO_KEY_CALL_LOG_COUNT, 0);
		metaInfo.addInt32(BRIROTO_KEY_FAV_CONTACT_COUNT, favorites_phone_tickets.length());
		metaInfo.addInt32(BRIROTO_KEY_DEVICE_TYPE, DEVICE_TYPE_ANDROID);

		queueMessage(metaInfo);

		//Now send active, favorite, recent and phone favorite tickets
		for(GTicket recipient : activeTickets)
			queueMessage(formatTicketToTransmit(recipient, TYPE_ACTIVE));
		for(GTicket recipient : favorites)
			queueMessage(formatTicketToTransmit(recipient, TYPE_FAVORITE));
		for(GTicket recipient : recent)
			queueMessage(formatTicketToTransmit(recipient, TYPE_RECENT));
		for(GTicket recipient : favorites_phone_tickets)
			queueMessage(formatTicketToTransmit(recipient, TYPE_PHONE_FAV));

		//And last but not least, end the transmission
		PebbleDictionary endTransmission = new PebbleDictionary();
		endTransmission.addInt8(BRIROTO_KEY_TYPE, TYPE_END_TRANSMISSION);
		queueMessage(endTransmission);
	}

	/**
	 * Each call cancels a pending prompt and schedules a new one, so a burst of calls yields one
	 * TYPE_PROMPT_REFRESH message delayMs after the last.
	 */
	public static void sendRefreshPrompt(int delayMs)
	{
		//First remove any pending refresh prompt
		_handler.removeCallbacks(_refreshRunnable);
		_handler.postDelayed(_refreshRunnable, delayMs);
	}

	/**
	 * Runs 8 s after a send without reply: drops every queued message, unsent ones included, and
	 * clears _waitingOnAck so the next queueMessage starts afresh.
	 */
	private static class AckNackWatchdog implements Runnable
	{
		@Override
		public void run()
		{
			Log.d("PebbleHelper", "Resetting message queue");
			_waitingOnAck = false;
			_messageQueue.clear();
		}
	}

	private static class RefreshRunnable implements Runnable
	{
		@Override
		public void run()
		{
			PebbleDictionary dataRefresh = new PebbleDictionary();
			dataRefresh.addInt8(BRIROTO_KEY_TYPE, TYPE_PROMPT_REFRESH);

			queueMessage(dataRefresh);
		}
	}

	/**
	 * Holds the SMS send mode that was in effect before a watch-started send and puts it back once
	 * the ticket's invites have all finished.
	 */
	private static class TicketInviteListener implements GEventListener
	{
		private int _smsSendMode;

		public TicketInviteListener(int ticketSendMode)
		{
			_smsSendMode = ticketSendMode;
		}

		@Override
		public void eventsOccurred(GBriroto briroto, int type, int events, Object obj) {

			if (type == 4) {

				if ((events & 0x1f000) != 0) {

					GTicket ticket = (GTicket) obj;
					boolean remove = true;
					GArray<GInvite> invites = ticket.getInvites();
					int length = invites.length();

					//Restore the SMS send mode once every invite has reached state 4, 7 or 8
					for (int i = 0; i < length; i++) {

						GInvite inv = invites.at(i);
						int stat = inv.getState();

						if (stat != 4 && stat != 7 && stat != 8) {
							remove = false;
							break;
						}
					}

					// Until then the listener stays attached and the changed mode stays in effect.
					if (remove == true) {

						briroto.setSmsSendMode(_smsSendMode);
						ticket.removeListener(Helpers.wrapThis(this));
					}
				}
			}
		}
	}

	/*Always reports the Pebble as connected*/
	private static boolean isPebbleConnected()
	{
		return true;
	}

	/**
	 * Created in static init, so it runs the watchdog and refresh prompt on the Looper of
	 * whichever thread first loads this class.
	 */
	private static Handler _handler = new Handler();
	private static RefreshRunnable _refreshRunnable = new RefreshRunnable();
	private static AckNackWatchdog _ackNackWatchdog = new AckNackWatchdog();
}
