package com.briroto.android.briroto.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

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

import unnamed.ExpandedStyle;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.NotificationCanceller;
import unnamed.RemoteInputSpec;

/**
 * Notification for an incoming request. A request tied to a card member gets card wording and may
 * be declined without showing anything.
 */
public class NotificationRequestReceived extends NotificationBase
{
	public NotificationRequestReceived(Service service, GUserTicket userTicket)
	{
		super(service);

		GTicket ticket = userTicket.getTicket();
		// A null result, including a failed lookup, falls back to the plain request notification.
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
	 * May return without posting anything when shouldDisplayCardRequest rejects the request.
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

		NotificationBuilder builder = _notificationBuilder;
		builder.contentTitle = NotificationBuilder.limitCharSequenceLength(title);
		builder.contentText = NotificationBuilder.limitCharSequenceLength(message);
		// Both request variants use launch request code 3, so they share one launch PendingIntent
		// slot.
		builder.contentIntent = NotificationBase.createLaunchActivityPendingIntent(_service,
				3);

		Notification notification = builder.notification;
		notification.icon = com.briroto.android.api.R.drawable.notification_received;

		ExpandedStyle expandedStyle = new ExpandedStyle();

		Intent intent = BrirotoService.getServiceRequestIntent(_service, ticket);

		// The notification id as request code keeps each request's reply intent distinct.
		// FLAG_CANCEL_CURRENT drops an older one with the same id.
		PendingIntent pendingIntent = PendingIntent.getService(_service, _notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		int buttonRes = com.briroto.android.api.R.drawable.glogo_v2;
		String actionTitle = _service.getString(com.briroto.android.api.R.string.reply_with_a_briroto);
		NotificationAction action = createAction(buttonRes, actionTitle, pendingIntent);

		expandedStyle.actions.add(action);

		Bitmap backgroundBitmap = BitmapFactory.decodeResource(_service.getResources(), com.briroto.android.api.R.drawable.bg_wru);
		expandedStyle.backgroundBitmap = backgroundBitmap;

		// Applied after the action and background are set, so both reach the builder.
		expandedStyle.apply(_notificationBuilder);

		// Update the notification
		try
		{
			NotificationCanceller notificationManager = new NotificationCanceller(_service);
			notificationManager.notify(_notificationBuilder.build(), _notificationId);
		}
		catch (SecurityException e)
		{
			Debug.ex(e, false);
		}
	}

	/**
	 * Checks run in order: self invited, a reply expected, then sharing state. Only the last one
	 * has a side effect.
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
			// When the user is already sharing on this card, the request is declined here and no
			// notification is shown.
			card.declineRequest(members.getRequest());
			return false;
		}
		return true;
	}

	/**
	 * Returns null when no member matches or the lookup throws.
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
	 * Builds a plain button. There is no icon when buttonRes is 0, and no remote inputs, so inputs
	 * is null.
	 */
	private NotificationAction createAction(int buttonRes, String actionTitle, PendingIntent pendingIntent)
	{
		RemoteInputSpec[] noInputs = null;
		IconCompat icon = (buttonRes != 0) ? IconCompat.a(buttonRes, "") : null;
		Bundle extras = new Bundle();
		CharSequence title = NotificationBuilder.limitCharSequenceLength(actionTitle);
		ArrayList<RemoteInputSpec> dataOnlyInputs = new ArrayList<>();
		ArrayList<RemoteInputSpec> remoteInputs = new ArrayList<>();
		if (!dataOnlyInputs.isEmpty())
		{
			RemoteInputSpec[] dataOnlyArray = dataOnlyInputs.toArray(new RemoteInputSpec[dataOnlyInputs.size()]);
		}
		RemoteInputSpec[] inputs = !remoteInputs.isEmpty() ? remoteInputs.toArray(new RemoteInputSpec[remoteInputs.size()]) : noInputs;
		NotificationAction action = new NotificationAction(icon, title, pendingIntent, extras, inputs, true, 0, true, false, 0, 0, false);
		return action;
	}

	private void createRequestNotification(GUserTicket userTicket)
	{
		GTicketPrivate ticket = (GTicketPrivate)userTicket.getTicket();
		String title = userTicket.getUser().getNickname();

		NotificationBuilder builder = _notificationBuilder;
		builder.contentTitle = NotificationBuilder.limitCharSequenceLength(title);
		builder.contentText = NotificationBuilder.limitCharSequenceLength(_service.getString(com.briroto.android.api.R.string.request_was_received));
		builder.contentIntent = NotificationBase.createLaunchActivityPendingIntent(_service, 3);

		Notification notification = builder.notification;
		notification.icon = com.briroto.android.api.R.drawable.notification_received;

		ExpandedStyle expandedStyle = new ExpandedStyle();

		Intent intent = BrirotoService.getServiceRequestIntent(_service, ticket);

		// Use the notification id as request code so its pending intents are unique.
		PendingIntent pendingIntent = PendingIntent.getService(_service, _notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		int buttonRes = com.briroto.android.api.R.drawable.glogo_v2;
		String actionTitle = _service.getString(com.briroto.android.api.R.string.reply_with_a_briroto);
		NotificationAction action = createAction(buttonRes, actionTitle, pendingIntent);

		expandedStyle.actions.add(action);

		Bitmap bitmap = BitmapFactory.decodeResource(_service.getResources(), com.briroto.android.api.R.drawable.bg_wru);
		expandedStyle.backgroundBitmap = bitmap;

		expandedStyle.apply(_notificationBuilder);

		// Update the notification
		try
		{
			NotificationCanceller notificationManager = new NotificationCanceller(_service);
			notificationManager.notify(_notificationBuilder.build(), _notificationId);
		}
		catch (SecurityException e)
		{
			Debug.ex(e, false);
		}
	}
}
