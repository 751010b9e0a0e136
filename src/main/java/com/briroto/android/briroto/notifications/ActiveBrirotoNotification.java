package com.briroto.android.briroto.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.core.graphics.drawable.IconCompat;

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

import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.NotificationCanceller;
import unnamed.RemoteInputSpec;

/**
 * Ongoing notification for the user's own active tickets. It is posted while at least one ticket
 * has time left and drives the service's foreground state.
 */
public class ActiveBrirotoNotification extends NotificationBase
{
	/**
	 * True until the ticker has been handed out once. Teardown sets it back, so each new sharing
	 * session shows the ticker one time.
	 */
	private boolean _showTicker = true;
	private String _potentialTicker;
	private CountDownTimer _countdownTimer;
	/**
	 * Set once startForeground has been called, so it is called once per session. The battery and
	 * network warnings are only shown while this is set.
	 */
	private boolean _isForeground = false;

	public ActiveBrirotoNotification(Service service)
	{
		super(service);

		try
		{
			NotificationBuilder builder = _notificationBuilder;
			builder.setTicker(null);
			ArrayList<NotificationAction> actions = builder.actions;
			Notification notif = builder.notification;
			int iconDefault = R.drawable.notification_00;
			notif.icon = iconDefault;
			notif.when = 0;
			builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
			builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
			NotificationAction plus15 = getPlus15Action();
			if (plus15 != null)
			{
				actions.add(plus15);
			}
			NotificationAction end = getEndAction();
			if (end != null)
			{
				actions.add(end);
			}
			builder.contentIntent = NotificationBase.createActivityPendingIntent(_service, 0);
		}
		catch (Exception e)
		{
			Debug.ex(e, false);
		}
	}

	private NotificationAction createAction(String action, int pendingIntentRequestCode, int iconId, int titleId)
	{
		Intent entent = new Intent(_service, NotificationService.class);
		entent.setAction(action);

		// FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same request code, so the
		// end action always carries the current notification id.
		PendingIntent pendingIntent = PendingIntent.getService(_service, pendingIntentRequestCode, entent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String title = G.getStr(titleId);
		RemoteInputSpec[] noInputs = null;
		IconCompat icon = (iconId != 0) ? IconCompat.a(iconId, "") : null;
		Bundle extras = new Bundle();
		CharSequence actionTitle = NotificationBuilder.limitCharSequenceLength(title);
		ArrayList<RemoteInputSpec> dataOnlyInputs = new ArrayList<>();
		ArrayList<RemoteInputSpec> remoteInputs = new ArrayList<>();
		if (!dataOnlyInputs.isEmpty())
		{
			RemoteInputSpec[] dataOnlyArray = dataOnlyInputs.toArray(new RemoteInputSpec[dataOnlyInputs.size()]);
		}
		RemoteInputSpec[] inputs = !remoteInputs.isEmpty() ? remoteInputs.toArray(new RemoteInputSpec[remoteInputs.size()]) : noInputs;

		return new NotificationAction(icon, actionTitle, pendingIntent, extras, inputs, true, 0, true, false, 0, 0, false);
	}

	private NotificationAction getPlus15Action()
	{
		return createAction("{\"GLYMPSE_ACTION\":\"PLUS_15\"}", 801, com.briroto.android.briroto.R.drawable.ic_plus_white_24dp, com.briroto.android.briroto.R.string.auto_btn_plus_15);
	}

	private NotificationAction getEndAction()
	{
		// The id is embedded so the receiving service can tell which notification to stop.
		return createAction("{\"GLYMPSE_ACTION\":\"EXPIRE\",\"nid\":" + _notificationId +  "}", 802, com.briroto.android.briroto.R.drawable.ic_clear_grey600_24dp, com.briroto.android.briroto.R.string.stop_sharing);
	}

	/**
	 * One-shot: clears _showTicker, so later updates pass a null ticker.
	 */
	private String getTickerText()
	{
		_showTicker = false;
		return _potentialTicker;
	}

	/**
	 * Returns false when no ticket has time left, and the caller then tears the notification down.
	 * Only the leading run of own active tickets is counted, because the loop stops at the first
	 * sibling or inactive ticket.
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
				if (ticket.isSibling() || !historyManager.isActive(ticket, now))
				{
					break;
				}

				// Clamped at 0 so an expired ticket never makes the totals negative.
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
					// Totals cover all counted tickets. For example, tickets with 2 and 3 watchers
					// give 5, which selects notification_05.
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
		NotificationBuilder builder = _notificationBuilder;
		// The icon saturates: 0 watchers gives notification_00, and 12 watchers gives
		// notification_09.
		int icon = getWatchingIcon(watchingCount);
		builder.notification.icon = icon;

		// Update the ticker
		String duration = Helpers.formatDuration(_service, maxRemainingMs, true);
		_potentialTicker = G.getStr(R.string.remaining_title, duration);

		// Update the content
		updateCountdownTimer(maxRemainingMs);
		updateViewCounts(watchingCount, viewerCount);
		return true;
	}

	public void updateViewCounts(int watcherCount, int viewerCount)
	{
		String details = String.format(G.getStr(R.string.remaining_details), watcherCount, viewerCount);
		_notificationBuilder.setContentText(details);

		// Update the notification
		try
		{
			NotificationCanceller notificationManager = new NotificationCanceller(_service);
			Notification notif = _notificationBuilder.build();
			notificationManager.notify(notif, _notificationId);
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

	private void updateCountdownTimer(final long maxRemainingMs)
	{
		cancelCountdownTimer();
		// Zero means stop only. remove() relies on this to cancel the timer without starting a new
		// one.
		if (0 == maxRemainingMs)
		{
			return;
		}
		// Ticks once a second. onFinish calls update(), which recounts and tears down if nothing
		// is left.
		_countdownTimer = new CountDownTimer(maxRemainingMs, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				String title = String.format(G.getStr(R.string.remaining_title), Helpers.formatDuration(_service,
						millisUntilFinished, true));
				_notificationBuilder.setContentTitle(title);
				try
				{
					NotificationCanceller notificationManager = new NotificationCanceller(_service);
					notificationManager.notify(_notificationBuilder.build(),_notificationId);
				}
				catch(SecurityException e)
				{
					Debug.ex(e, false);
				}
			}

			@Override
			public void onFinish()
			{
				update();
			}
		};

		_countdownTimer.start();
	}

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
		// A missing battery manager counts as OK.
		return (manager != null) ? manager.isBatteryOk() : true;
	}

	public void batteryConditionChanged()
	{
		// When not in the foreground, the warning is skipped and the normal content is rebuilt
		// instead.
		if (!isBatteryOk() && _isForeground)
		{
			NotificationBuilder builder = _notificationBuilder;
			Notification notif = builder.notification;
			notif.icon = R.drawable.notification_warning;
			builder.setContentText(G.getStr(R.string.low_battey_warning));

			// Update the notification
			NotificationCanceller notificationManager = new NotificationCanceller(_service);
			notificationManager.notify(_notificationBuilder.build(), _notificationId);
			return;
		}

		update();
	}

	private boolean isNetworkOk()
	{
		GBriroto briroto = G.get().getBriroto();
		GNetworkManager manager = briroto.getNetworkManager();
		// Unlike the battery check, a missing network manager counts as a network error.
		return (manager != null) ? !manager.isNetworkError() : false;
	}

	public void networkConditionChanged()
	{
		if (!isNetworkOk() && _isForeground)
		{
			NotificationBuilder builder = _notificationBuilder;
			Notification notif = builder.notification;
			notif.icon = R.drawable.notification_warning;
			builder.setContentText(G.getStr(R.string.no_network_connection));

			// Update the notification
			NotificationCanceller notificationManager = new NotificationCanceller(_service);
			notificationManager.notify(_notificationBuilder.build(), _notificationId);
			return;
		}

		update();
	}

	public void update()
	{
		NotificationBuilder builder = _notificationBuilder;
		Notification notif = builder.notification;
		notif.when = 0;
		builder.setTicker(_showTicker ? getTickerText() : null);
		if (!createContentView())
		{
			// The timer is cancelled first so a pending onTick cannot post the notification again
			// after it is cancelled.
			cancelCountdownTimer();
			new NotificationCanceller(_service).cancel(_notificationId);
			_isForeground = false;
			Reflection._Service.stopForeground(_service, true);
			// Reset so the next session shows its ticker again.
			_showTicker = true;
			builder = _notificationBuilder;
			builder.setTicker(null);
			return;
		}
		try
		{
			NotificationCanceller notificationManager = new NotificationCanceller(_service);
			notificationManager.notify(_notificationBuilder.build(), _notificationId);
			// _isForeground is set before the checks below. The warning handlers then take their
			// warning branch and return instead of calling update() again.
			if (!_isForeground)
			{
				_isForeground = true;
				Reflection._Service.startForeground(_service, _notificationId, _notificationBuilder.build());
			}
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
		// Passing 0 only cancels the countdown.
		updateCountdownTimer(0);
		new NotificationCanceller(_service).cancel(_notificationId);
	}
}
