/*
 * Keeps one ongoing notification summarizing the user's active tickets, and holds the service in
 * the foreground while any ticket has time left. update() drives it: createContentView scans the
 * history manager's tickets, picks the icon from the total watcher count and restarts a one-second
 * CountDownTimer whose ticks rewrite the title as the longest remaining time runs down. With
 * nothing left, update cancels the timer and notification and leaves the foreground. Otherwise it
 * posts, enters the foreground once, then lets battery and network warnings replace icon and text.
 * The timer's finish calls update again.
 */
package com.briroto.android.briroto.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.core.graphics.drawable.IconCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.R;
import com.briroto.android.briroto.G;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GHistoryManagerPrivate;

import java.util.ArrayList;


public class ActiveBrirotoNotification extends NotificationBase
{
	/**
	 * Cleared by getTickerText when it hands out the stored ticker, so later updates pass a null
	 * ticker; only update's teardown path sets it back.
	 */
	private boolean _showTicker = true;
	private String _potentialTicker;
	private CountDownTimer _countdownTimer;
	/**
	 * Set on the first successful post in update, which is the only place startForeground is
	 * called; the battery and network warnings apply only while it is set.
	 */
	private boolean _isForeground = false;

	public ActiveBrirotoNotification(Service service)
	{
		super(service);

		try
		{
			NotificationCompat.Builder builder = _notificationBuilder;
			builder.setTicker(null);
			ArrayList<NotificationCompat.Action> actions = builder.mActions;
			int iconDefault = R.drawable.notification_00;
			builder.setSmallIcon(iconDefault);
			builder.setWhen(0);
			builder.setOngoing(true);
			builder.setOnlyAlertOnce(true);
			NotificationCompat.Action plus15 = getPlus15Action();
			if (plus15 != null)
			{
				actions.add(plus15);
			}
			NotificationCompat.Action end = getEndAction();
			if (end != null)
			{
				actions.add(end);
			}
			builder.setContentIntent(NotificationBase.createActivityPendingIntent(_service, 0));
		}
		catch (Exception e)
		{
			Debug.ex(e, false);
		}
	}

	/**
	 * Builds a button whose PendingIntent starts NotificationService with the given action string;
	 * FLAG_CANCEL_CURRENT first cancels any earlier pending intent with the same request code and
	 * matching intent. An iconId of 0 gives a button without an icon.
	 */
	private NotificationCompat.Action createAction(String action, int pendingIntentRequestCode, int iconId, int titleId)
	{
		Intent entent = new Intent(_service, NotificationService.class);
		entent.setAction(action);

		PendingIntent pendingIntent = PendingIntent.getService(_service, pendingIntentRequestCode, entent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String title = G.getStr(titleId);
		RemoteInput[] noInputs = null;
		IconCompat icon = (iconId != 0) ? IconCompat.createWithResource(null, "", iconId) : null;
		Bundle extras = new Bundle();
		CharSequence actionTitle = title;
		ArrayList<RemoteInput> dataOnlyInputs = new ArrayList<>();
		ArrayList<RemoteInput> remoteInputs = new ArrayList<>();
		if (!dataOnlyInputs.isEmpty())
		{
			RemoteInput[] dataOnlyArray = dataOnlyInputs.toArray(new RemoteInput[dataOnlyInputs.size()]);
		}
		RemoteInput[] inputs = !remoteInputs.isEmpty() ? remoteInputs.toArray(new RemoteInput[remoteInputs.size()]) : noInputs;

		return new NotificationCompat.Action(icon, actionTitle, pendingIntent);
	}

	private NotificationCompat.Action getPlus15Action()
	{
		return createAction("{\"GLYMPSE_ACTION\":\"PLUS_15\"}", 801, com.briroto.android.briroto.R.drawable.ic_plus_white_24dp, com.briroto.android.briroto.R.string.auto_btn_plus_15);
	}

	private NotificationCompat.Action getEndAction()
	{
		return createAction("{\"GLYMPSE_ACTION\":\"EXPIRE\",\"nid\":" + _notificationId +  "}", 802, com.briroto.android.briroto.R.drawable.ic_clear_grey600_24dp, com.briroto.android.briroto.R.string.stop_sharing);
	}

	private String getTickerText()
	{
		_showTicker = false;
		return _potentialTicker;
	}

	/**
	 * Totals the leading run of active tickets and returns false when none has time left, which
	 * update takes as the cue to tear down. Example: tickets with 5 and 20 minutes left, each with
	 * one invite reporting 2 viewing and 3 viewers, give activeCount 2, watchingCount 4,
	 * viewerCount 6 and maxRemainingMs of 20 minutes.
	 */
	private boolean createContentView()
	{
		int activeCount = 0;
		int watchingCount = 0;
		int viewerCount = 0;
		long maxRemainingMs = 0;

		GBriroto briroto = G.get().getBriroto();
		long now = 0;
		GHistoryManagerPrivate historyManager = null;
		if (briroto != null)
		{
			now = briroto.getTime();
			historyManager = (GHistoryManagerPrivate) briroto.getHistoryManager();
		}
		if (historyManager != null)
		{
			for (GTicket ticket : Helpers.emptyIfNull(briroto.getHistoryManager().getTickets()))
			{
				// The scan stops, rather than skipping, at the first sibling or inactive ticket,
				// so tickets after it are never counted.
				if (ticket.isSibling() || !historyManager.isActive(ticket, now))
				{
					break;
				}

				// Tickets at or past expiry clamp to 0, adding nothing to the counts or to
				// maxRemainingMs.
				long remainingMs = (ticket.getExpireTime() > now) ? (ticket.getExpireTime() - now) : 0;
				if (remainingMs > 0)
				{
					activeCount++;
					int ticketWatchingCount = 0;
					int ticketViewerCount = 0;
					for (GInvite invite : Helpers.emptyIfNull(ticket.getInvites()))
					{
						ticketWatchingCount += invite.getViewing();
						ticketViewerCount += invite.getViewers();
					}
					watchingCount += ticketWatchingCount;
					viewerCount += ticketViewerCount;
				}
				if (remainingMs > maxRemainingMs)
				{
					maxRemainingMs = remainingMs;
				}
			}
		}
		if (activeCount < 1)
		{
			return false;
		}

		// Update the notification icon
		NotificationCompat.Builder builder = _notificationBuilder;
		int icon = getWatchingIcon(watchingCount);
		builder.setSmallIcon(icon);

		// Update the ticker
		String duration = Helpers.formatDuration(_service, maxRemainingMs, true);
		// Only stored here; update reads it through getTickerText before calling this method, so
		// each call uses the text left by an earlier call.
		_potentialTicker = G.getStr(R.string.remaining_title, duration);

		// Update the content
		updateCountdownTimer(maxRemainingMs);
		updateViewCounts(watchingCount, viewerCount);
		return true;
	}

	/**
	 * Writes the totals into the content text and reposts under the same id, replacing the shown
	 * notification; a SecurityException from posting is logged and ignored.
	 */
	public void updateViewCounts(int watcherCount, int viewerCount)
	{
		String details = String.format(G.getStr(R.string.remaining_details), watcherCount, viewerCount);
		_notificationBuilder.setContentText(details);

		// Update the notification
		try
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_service);
			Notification notif = _notificationBuilder.build();
			notificationManager.notify(_notificationId, notif);
		}
		catch (SecurityException e)
		{
			Debug.ex(e, false);
		}
	}

	public void cancelCountdownTimer()
	{
		if (_countdownTimer != null)
		{
			_countdownTimer.cancel();
		}
	}

	/**
	 * Restarts the title countdown with one-second ticks; a value of 0 only cancels, which
	 * remove() relies on.
	 */
	private void updateCountdownTimer(final long maxRemainingMs)
	{
		cancelCountdownTimer();
		if (0 == maxRemainingMs)
		{
			return;
		}
		_countdownTimer = new CountDownTimer(maxRemainingMs, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Each tick rewrites only the title, leaving the icon and content text from
				// createContentView or from a warning as they are.
				String title = String.format(G.getStr(R.string.remaining_title), Helpers.formatDuration(_service,
						millisUntilFinished, true));
				_notificationBuilder.setContentTitle(title);
				try
				{
					NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_service);
					notificationManager.notify(_notificationId, _notificationBuilder.build());
				}
				catch(SecurityException e)
				{
					Debug.ex(e, false);
				}
			}

			@Override
			public void onFinish()
			{
				// When the longest remaining time ends, update rescans the tickets and either
				// refreshes or removes the notification.
				update();
			}
		};

		_countdownTimer.start();
	}

	/**
	 * Picks one of ten icons, capped at 9: a count of 0 or below gives notification_00, 3 gives
	 * notification_03, and 12 gives notification_09.
	 */
	public int getWatchingIcon(int watchingCount)
	{
		if (watchingCount >= 9)
		{
			return R.drawable.notification_09;
		}
		if (watchingCount >= 8)
		{
			return R.drawable.notification_08;
		}
		if (watchingCount >= 7)
		{
			return R.drawable.notification_07;
		}
		if (watchingCount >= 6)
		{
			return R.drawable.notification_06;
		}
		if (watchingCount >= 5)
		{
			return R.drawable.notification_05;
		}
		if (watchingCount >= 4)
		{
			return R.drawable.notification_04;
		}
		if (watchingCount >= 3)
		{
			return R.drawable.notification_03;
		}
		if (watchingCount >= 2)
		{
			return R.drawable.notification_02;
		}
		if (watchingCount >= 1)
		{
			return R.drawable.notification_01;
		}
		return R.drawable.notification_00;
	}

	private boolean isBatteryOk()
	{
		GBriroto briroto = G.get().getBriroto();
		GBatteryManager manager = briroto.getBatteryManager();
		return (manager != null) ? manager.isBatteryOk() : true;
	}

	public void batteryConditionChanged()
	{
		// The warning replaces icon and content text only while in the foreground; otherwise, or
		// with a good battery, a full update runs.
		if (!isBatteryOk() && _isForeground)
		{
			NotificationCompat.Builder builder = _notificationBuilder;
			builder.setSmallIcon(R.drawable.notification_warning);
			builder.setContentText(G.getStr(R.string.low_battey_warning));

			// Update the notification
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_service);
			notificationManager.notify(_notificationId, _notificationBuilder.build());
			return;
		}

		update();
	}

	private boolean isNetworkOk()
	{
		GBriroto briroto = G.get().getBriroto();
		GNetworkManager manager = briroto.getNetworkManager();
		// Unlike isBatteryOk, a missing manager here counts as a failure.
		return (manager != null) ? !manager.isNetworkError() : false;
	}

	public void networkConditionChanged()
	{
		if (!isNetworkOk() && _isForeground)
		{
			NotificationCompat.Builder builder = _notificationBuilder;
			builder.setSmallIcon(R.drawable.notification_warning);
			builder.setContentText(G.getStr(R.string.no_network_connection));

			// Update the notification
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_service);
			notificationManager.notify(_notificationId, _notificationBuilder.build());
			return;
		}

		update();
	}

	/**
	 * The ticker is taken from the stored text first, then createContentView decides between
	 * teardown and posting. Teardown cancels the timer and notification, leaves the foreground and
	 * resets _showTicker for the next foreground period.
	 */
	public void update()
	{
		NotificationCompat.Builder builder = _notificationBuilder;
		builder.setWhen(0);
		builder.setTicker(_showTicker ? getTickerText() : null);
		if (!createContentView())
		{
			cancelCountdownTimer();
			NotificationManagerCompat.from(_service).cancel(_notificationId);
			_isForeground = false;
			Reflection._Service.stopForeground(_service, true);
			_showTicker = true;
			builder = _notificationBuilder;
			builder.setTicker(null);
			return;
		}
		try
		{
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_service);
			notificationManager.notify(_notificationId, _notificationBuilder.build());
			// startForeground runs only on the transition into the foreground, after the
			// notification is already posted under the same id.
			if (!_isForeground)
			{
				_isForeground = true;
				Reflection._Service.startForeground(_service, _notificationId, _notificationBuilder.build());
			}
			// Battery is checked before network, so when both fail only the battery warning shows.
			if (!isBatteryOk())
			{
				batteryConditionChanged();
				return;
			}
			if (!isNetworkOk())
			{
				networkConditionChanged();
				return;
			}
		}
		catch (SecurityException e)
		{
			Debug.ex(e, false);
		}
	}

	@Override
	public void remove()
	{
		// Passing 0 cancels the countdown without starting another; unlike update's teardown, this
		// leaves the foreground state and _isForeground unchanged.
		updateCountdownTimer(0);
		NotificationManagerCompat.from(_service).cancel(_notificationId);
	}
}
