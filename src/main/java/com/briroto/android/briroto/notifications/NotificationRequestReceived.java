/*
 * Shows a notification for an incoming request ticket, with a reply action on wearables. The
 * constructor checks whether the ticket's code matches a card member's request. If not,
 * createRequestNotification titles it with the requester's nickname; if so,
 * createCardRequestNotification first applies the card rules and may decline or skip instead. Both
 * paths set content text and a tap intent, attach a WearableExtender holding a reply action (which
 * starts BrirotoService with the ticket's request intent) and a background image, then post under
 * _notificationId.
 */
package com.briroto.android.briroto.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GTicketPrivate;

import java.util.ArrayList;


public class NotificationRequestReceived extends NotificationBase
{
	public NotificationRequestReceived(Service service, GUserTicket userTicket)
	{
		super(service);

		GTicket ticket = userTicket.getTicket();
		GCardMember requestingMember = findRequestingCardMember(ticket);

		if (requestingMember == null)
		{
			createRequestNotification(userTicket);
		}
		else
		{
			createCardRequestNotification(userTicket, requestingMember);
		}
	}

	/**
	 * Returns without posting when shouldDisplayCardRequest rejects the request, so this object
	 * may end up with no visible notification.
	 */
	private void createCardRequestNotification(GUserTicket userTicket, GCardMember members)
	{
		GCard card = null;
		if(members != null)
		{
			card = G.get().getBriroto().getCardManager().findCardByCardId(members.getCardId());
		}
		if(!shouldDisplayCardRequest(members, card))
		{
			return;
		}

		GTicketPrivate ticket = (GTicketPrivate)userTicket.getTicket();
		String name = HelperCards.getDisplayNameForMember(members);

		String message = G.getStr(R.string.notification_card_request_message_1s_2s, name, card.getName());
		String title = G.getStr(R.string.share_prompt_title);

		NotificationCompat.Builder builder = _notificationBuilder;
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setContentIntent(NotificationBase.createLaunchActivityPendingIntent(_service,
				3));

		builder.setSmallIcon(com.briroto.android.api.R.drawable.notification_received);

		// The reply action goes on the wearable extender only, not on the builder's own action
		// list, so it appears as a wearable action.
		NotificationCompat.WearableExtender expandedStyle = new NotificationCompat.WearableExtender();

		Intent intent = BrirotoService.getServiceRequestIntent(_service, ticket);

		// The request code is the notification id, matching createRequestNotification;
		// FLAG_IMMUTABLE keeps the intent fixed once it is handed to the system.
		PendingIntent pendingIntent = PendingIntent.getService(_service, _notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		int buttonRes = com.briroto.android.api.R.drawable.glogo_v2;
		String actionTitle = _service.getString(com.briroto.android.api.R.string.reply_with_a_briroto);
		NotificationCompat.Action action = createAction(buttonRes, actionTitle, pendingIntent);

		expandedStyle.addAction(action);

		Bitmap backgroundBitmap = BitmapFactory.decodeResource(_service.getResources(), com.briroto.android.api.R.drawable.bg_wru);
		expandedStyle.setBackground(backgroundBitmap);

		// extend copies the wearable options into the builder, so it must follow addAction and
		// setBackground and precede build.
		expandedStyle.extend(_notificationBuilder);

		// Update the notification
		try
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_service);
			notificationManager.notify(_notificationId, _notificationBuilder.build());
		}
		catch (SecurityException e)
		{
			Debug.ex(e, false);
		}
	}

	/**
	 * Applies three checks in order: self must be invited by the member's request, and the card
	 * must still call for a reply. If self is already sharing on the card, the request is declined
	 * here and false is returned. members must be non-null, as its request is read first.
	 */
	private boolean shouldDisplayCardRequest(GCardMember members, GCard card)
	{
		if(!HelperCards.isSelfInvited(card, members.getRequest()))
		{
			return false;
		}
		if(!card.shouldReply(members.getRequest()))
		{
			return false;
		}
		if(HelperCards.isSharing(card.getSelfMember()))
		{
			card.declineRequest(members.getRequest());
			return false;
		}
		return true;
	}

	/**
	 * Returns null when no member matches or when the lookup throws, which sends the constructor
	 * down the plain request path.
	 */
	private GCardMember findRequestingCardMember(GTicket ticket)
	{
		GCardMember result = null;
		try
		{
			result = HelperCards.findCardMemberByRequestInviteCode(ticket.getCode());
		}catch(Exception ex){}
		return result;
	}

	/**
	 * Wraps icon, title and pending intent into an action with no remote inputs; a buttonRes of 0
	 * gives an action without an icon.
	 */
	private NotificationCompat.Action createAction(int buttonRes, String actionTitle, PendingIntent pendingIntent)
	{
		RemoteInput[] noInputs = null;
		IconCompat icon = (buttonRes != 0) ? IconCompat.createWithResource(null, "", buttonRes) : null;
		Bundle extras = new Bundle();
		CharSequence title = actionTitle;
		ArrayList<RemoteInput> dataOnlyInputs = new ArrayList<>();
		ArrayList<RemoteInput> remoteInputs = new ArrayList<>();
		if (!dataOnlyInputs.isEmpty())
		{
			RemoteInput[] dataOnlyArray = dataOnlyInputs.toArray(new RemoteInput[dataOnlyInputs.size()]);
		}
		RemoteInput[] inputs = !remoteInputs.isEmpty() ? remoteInputs.toArray(new RemoteInput[remoteInputs.size()]) : noInputs;
		NotificationCompat.Action action = new NotificationCompat.Action(icon, title, pendingIntent);
		return action;
	}

	/**
	 * Used when the request is not tied to a card: the requester's nickname becomes the title and
	 * the generic received text the body. Tap and reply intents are built as in the card path.
	 */
	private void createRequestNotification(GUserTicket userTicket)
	{
		GTicketPrivate ticket = (GTicketPrivate)userTicket.getTicket();
		String title = userTicket.getUser().getNickname();

		NotificationCompat.Builder builder = _notificationBuilder;
		builder.setContentTitle(title);
		builder.setContentText(_service.getString(com.briroto.android.api.R.string.request_was_received));
		builder.setContentIntent(NotificationBase.createLaunchActivityPendingIntent(_service, 3));

		builder.setSmallIcon(com.briroto.android.api.R.drawable.notification_received);

		NotificationCompat.WearableExtender expandedStyle = new NotificationCompat.WearableExtender();

		Intent intent = BrirotoService.getServiceRequestIntent(_service, ticket);

		// Use the notification id as request code so its pending intents are unique.
		PendingIntent pendingIntent = PendingIntent.getService(_service, _notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		int buttonRes = com.briroto.android.api.R.drawable.glogo_v2;
		String actionTitle = _service.getString(com.briroto.android.api.R.string.reply_with_a_briroto);
		NotificationCompat.Action action = createAction(buttonRes, actionTitle, pendingIntent);

		expandedStyle.addAction(action);

		Bitmap bitmap = BitmapFactory.decodeResource(_service.getResources(), com.briroto.android.api.R.drawable.bg_wru);
		expandedStyle.setBackground(bitmap);

		expandedStyle.extend(_notificationBuilder);

		// Update the notification
		try
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_service);
			notificationManager.notify(_notificationId, _notificationBuilder.build());
		}
		catch (SecurityException e)
		{
			Debug.ex(e, false);
		}
	}
}
