package com.briroto.android.glympseservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.facebook.android.R;
import com.briroto.android.briroto.Briroto;
import com.briroto.platform.Platform;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Recipient;
import com.briroto.platform.common.Ticket;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Mirrors the status-bar notifications: one ongoing summary entry with ticket id 0 plus per-ticket
 * arrival entries. The Handler binds to the constructing thread's Looper, so Update() re-runs on
 * that thread.
 */
public class NotificationList extends LinkedList<NotificationList.NotificationBase> implements Runnable {
	protected class NotificationBase extends Notification {
		private NotificationBase(long lTicketId) {
			m_nId = m_nNextNotificationId++;
			m_lTicketId = lTicketId;
		}
		
		protected boolean IsOngoing() {
			return false;
		}
		
		protected void Update(Ticket oTicket, int nActive, int nWatching, int nHaveWatched, int nRecipients, long lRemaining, long lSystemTime) {
			// Base class does nothing
		}
		
		/**
		 * 10 or more watchers share one icon; 0 or negative counts get notification_00.
		 */
		protected int GetWatchingIcon(int nWatching) {
			return
				(nWatching >= 10) ? R.drawable.notification_10 :
				(nWatching >= 9) ? R.drawable.notification_09 :
				(nWatching >= 8) ? R.drawable.notification_08 :
				(nWatching >= 7) ? R.drawable.notification_07 :
				(nWatching >= 6) ? R.drawable.notification_06 :
				(nWatching >= 5) ? R.drawable.notification_05 :
				(nWatching >= 4) ? R.drawable.notification_04 :
				(nWatching >= 3) ? R.drawable.notification_03 :
				(nWatching >= 2) ? R.drawable.notification_02 :
				(nWatching >= 1) ? R.drawable.notification_01 :
					R.drawable.notification_00;
		}
		
		private void Remove() {
			// If this entry backs the foreground service, leave foreground first.
			if (this == m_oNotificationForeground) {
				SetForegroundService(this, false);
				m_oNotificationForeground = null;
			}
			
			try {
				GetNotificationManager().cancel(m_nId);
			} catch (Exception ex) {
				Helpers.Log(ex);
			}
		}
		
		private long m_lTicketId = 0;
		private boolean m_fDelete = false;
		protected int m_nId;
	}
	
	protected class NotificationGlobal extends NotificationBase {
		private NotificationGlobal() {
			super(0);
			
			try {
				// flags
				tickerText = null;
				icon = R.drawable.notification_00; 
				when = 0;
				flags |= Notification.FLAG_ONGOING_EVENT; 
				
				// create intent
				Intent oIntent = new Intent(BrirotoService.ms_oThis, Briroto.class);
				
				contentIntent = PendingIntent.getActivity(BrirotoService.ms_oThis, 0, oIntent, 0);
			} catch (Exception ex) {
				Helpers.Log(ex);
			}
		}
		
		@Override
		protected boolean IsOngoing() {
			return true;
		}
		
		@Override
		protected void Update(Ticket oTicket, int nActive, int nWatching, int nHaveWatched, int nRecipients, long lRemaining, long lSystemTime) {
			// populate text
			String strTitle;
			String strText;
			
			icon = GetWatchingIcon(nWatching);
			when = 0;
			
			if (lRemaining > 0) {
				strTitle = "Briroto: " + Helpers.DurationToStr(lRemaining) + " remaining";
			} else {
				strTitle = "Briroto";
			}
			
			if (nActive > 0) {
				strText = "Viewers: " + nWatching + " recent, " + nHaveWatched + " total";
			} else {
				strText = "No active Glympses";
			}
			
			// remember our first text string
			if(tickerText == null) {
				tickerText = strTitle;
			}
			
			// populate
			setLatestEventInfo(BrirotoService.ms_oThis, strTitle , strText, contentIntent);
			
			if(tickerText == null) {
				tickerText = strTitle;
			}
			
			when = 0;
			
			try {
				GetNotificationManager().notify(m_nId, this);
			} catch (Exception ex) {
				Helpers.Log(ex);
			}
		}
	}
	
	protected class NotificationArrived extends NotificationBase {
		private NotificationArrived(long lTicketId, long lSystemTime) {
			super(lTicketId);
			
			try {
				// flags
				tickerText = "Briroto: Arrived at destination";
				icon = R.drawable.notification_arrived;
				when = lSystemTime;
				flags |= Notification.FLAG_AUTO_CANCEL;

				// create intent (for the content)
				Intent oIntentExpire = new Intent(BrirotoService.ms_oThis, BrirotoService.class);
				// These actions are parsed by BrirotoService.ProcessIntent: tapping expires the
				// ticket, dismissing only drops the entry. Both use request code 0; the differing
				// actions keep the PendingIntents distinct.
				oIntentExpire.setAction("BRIROTO_ACTION,type:expire,tid:" + lTicketId + ",nid:" + m_nId);
				contentIntent = PendingIntent.getService(BrirotoService.ms_oThis, 0, oIntentExpire, 0);

				// create intent (for notification delete)
				Intent oIntentClear = new Intent(BrirotoService.ms_oThis, BrirotoService.class);
				oIntentClear.setAction("BRIROTO_ACTION,type:clear,tid:" + lTicketId + ",nid:" + m_nId);
				deleteIntent = PendingIntent.getService(BrirotoService.ms_oThis, 0, oIntentClear, 0);

				// populate
				setLatestEventInfo(BrirotoService.ms_oThis, tickerText, "Click here to expire your Briroto", contentIntent);
	
				// Pattern in ms: start after 0, then alternating vibrate/pause durations.
				long vibrate[] = {0, 50, 30, 50, 70, 50, 30, 50};
				this.vibrate = vibrate;
				this.sound = Uri.parse("android.resource://com.briroto.android.briroto/raw/arrival");
				
				GetNotificationManager().notify(m_nId, this);
				
				Platform.instance().ShowArrivalNotification();
			} catch (Exception ex) {
				Helpers.Log(ex);
			}
		}
	}
	
	public NotificationManager GetNotificationManager() {
		if (null == m_oNotificationManager) {
			m_oNotificationManager = (NotificationManager)BrirotoService.ms_oThis.getSystemService(Context.NOTIFICATION_SERVICE);
		}
			
		return m_oNotificationManager;
	}
	
	public boolean IsNewForegroundApi() {
		// Lookup happens once; a failed lookup is cached too, so older platforms keep using
		// setForeground.
		if (!m_fHasFetchedForegroundApi) {
			m_fHasFetchedForegroundApi = true;
				
			try {
				Class cClass = BrirotoService.ms_oThis.getClass();
				m_oMethodStartForeground = cClass.getMethod("startForeground", new Class[] {
					Integer.TYPE,
					Notification.class,
				});
					
				m_oMethodStopForeground = cClass.getMethod("stopForeground", new Class[] {
					Boolean.TYPE,
				});
			} catch (Exception exception) {
				// Do nothing, methods are not present on older API's
			}
		}
			
		return (null != m_oMethodStartForeground) && (null != m_oMethodStopForeground); 
	}
		
	private void SetForegroundService(NotificationBase oNotification, boolean fSet) {
		try {
			//set the foreground state of the service if the new onStartForeground method is available
			//otherwise use the old setForeground method
			if (IsNewForegroundApi()) {
				if (fSet) {
					Helpers.Log("Calling Service.startForeground()");
					m_oMethodStartForeground.invoke(BrirotoService.ms_oThis, new Object[] {
						oNotification.m_nId,
						oNotification,
					});					
				} 
				else {
					Helpers.Log("Calling Service.stopForeground()");
					// stopForeground(true) also removes the notification it was showing.
					m_oMethodStopForeground.invoke(BrirotoService.ms_oThis, new Object[] {
						Boolean.TRUE,
					});			
				}
			} 
			else {
				Helpers.Log("Calling Service.setForeground(" + fSet + ")");
				BrirotoService.ms_oThis.setForeground(fSet);
			}
		} catch (Exception ex) {
			Helpers.Log(ex);
		}
	}
	
	/**
	 * Mark-and-sweep: every entry is marked for deletion, entries still needed are unmarked, and
	 * the rest are cancelled and removed.
	 */
	public void Update() {
		// variables
		boolean fFoundForegroundNotification = false;
		int nActive = 0;
		int nActiveEligible = 0;
		int nWatching = 0;
		int nHaveWatched = 0;
		int nRecipients = 0;
		long lRemaining = 0;
		long lSmallestRemaining = 0;
		NotificationBase oNotification;
		NotificationBase oNotificationBestEligible = null;
		int nBestEligibleIndex = 0;

		// initialize some 'now' times so that all times are consistent
		long lSystemTime = System.currentTimeMillis();
		long lNow = CorrectedTime.GetTime(lSystemTime);

		// mark all needing deletion
		for (Iterator<NotificationBase> iter = iterator(); iter.hasNext();) {
			oNotification = (NotificationBase) iter.next();
			oNotification.m_fDelete = true;
		}
		
		if (1 == Platform.instance().m_oConfig.m_eExpireOnArrival) {
			Platform.instance().m_oSentTickets.CheckForArrival(lNow);
		}
		
		for (Iterator<Ticket> iter = Platform.instance().m_oSentTickets.m_listTickets.iterator(); iter.hasNext();) {
			Ticket oTicket = (Ticket) iter.next();

			// Don't show notification for tickets that expired more than a minute ago
			if ((oTicket.m_lExpireTime + 60000) <= lNow) {
				break;
			}

			// Tickets within that 60 s grace count as eligible with 0 remaining, but not as
			// active.
			if (oTicket.m_lExpireTime > lNow) {
				lRemaining = oTicket.m_lExpireTime - lNow;
			}
			else {
				lRemaining = 0;
			}

			int nTicketWatching = 0;
			int nTicketHaveWatched = 0;
			int nTicketRecipients = 0;
			
			{
				nActiveEligible++;
			
				// only count active tickets
				if (lRemaining > 0) {

					nActive++;

					for (Recipient oRecipient : oTicket.m_listRecipients) {
						nTicketRecipients++;

						// tally people who watched this briroto
						if (oRecipient.m_nUse > 0) {
							nTicketHaveWatched++;

							// tally people who we think are still watching the briroto
							if (oRecipient.m_lLastUseTime < lNow) {
								// Recipients are still considered watching if we have seen activity in the last few minutes
								if ((lNow - oRecipient.m_lLastUseTime) > 180000) { 
									continue;
								}
							}

							nTicketWatching++;
						}
					}

					nWatching += nTicketWatching;
					nHaveWatched += nTicketHaveWatched;
					nRecipients += nTicketRecipients;

					// Create/update arrival notification if necessary
					if ((1 == Platform.instance().m_oConfig.m_eExpireOnArrival) && oTicket.m_fArrived && (0 != oTicket.m_lTicketId)) {
						boolean fFoundNotificationArrived = false;

						// Recycle the notification if we can
						for (NotificationBase oNotificationCur : this) {
							// An existing arrival entry is kept by clearing its delete mark.
							if ((oNotificationCur.m_lTicketId == oTicket.m_lTicketId) && !oNotificationCur.IsOngoing()) {
								oNotificationCur.m_fDelete = false;
								fFoundNotificationArrived = true;
								break;
							}
						}

						if (!oTicket.m_fArrivedNotification) {
							if (!fFoundNotificationArrived) {
								add(new NotificationArrived(oTicket.m_lTicketId, lSystemTime));
							}
	
							oTicket.m_fArrivedNotification = true;
						}
					}
				}

				// remember the largest remaining time
				if ((lRemaining <= lSmallestRemaining) && ((0 != lSmallestRemaining) || (0 != nBestEligibleIndex))) {
					continue;
				}
			}
			
			lSmallestRemaining = lRemaining;
			oNotificationBestEligible = null;
			nBestEligibleIndex = 0;
		}

		// If we have no eligible tickets, but we do have an un-expired
		// ticket that has not expired more than 60 seconds ago,
		// show our "No active Glympses" notification.
		if ((0 == nActiveEligible) && 
			((Platform.instance().m_oConfig.m_lExpireTime + 60000) > lNow)) {
			nActiveEligible++;
			
			if (Platform.instance().m_oConfig.m_lExpireTime > lNow) {
				lSmallestRemaining = Platform.instance().m_oConfig.m_lExpireTime - lNow;
			}
			else {
				lSmallestRemaining = 0;
			}
			
			if (lSmallestRemaining > 0) {
				nActive++;
			}
		}

		// update all needed
		for (int i = 0; i < size();) {
			oNotification = get(i);

			if ((nActiveEligible > 0) && (null == oNotificationBestEligible) && (0 == oNotification.m_lTicketId)) {
				oNotification.m_fDelete = false;
				oNotificationBestEligible = oNotification;
				
				if (oNotification == m_oNotificationForeground) {
					fFoundForegroundNotification = true;
				}
				
				oNotification.Update(null, nActive, nWatching, nHaveWatched, nRecipients, lSmallestRemaining, lSystemTime);
			}
			
			if (oNotification.m_fDelete) {
				oNotification.Remove();
				remove(i);
			}
			else {
				i++;
			}
		}
		
		// add new base notification
		if ((nActiveEligible > 0) && (null == oNotificationBestEligible)) {
			oNotificationBestEligible = new NotificationGlobal();
			add(oNotificationBestEligible);
			oNotificationBestEligible.Update(null, nActive, nWatching, nHaveWatched, nRecipients, lSmallestRemaining, lSystemTime);
		} 
		
		//promote new foreground service if we need to
		if (!fFoundForegroundNotification) {
			//if we have a best eligible notification, use that as our foreground service
			//else, if we have a current foreground service, get rid of it
			if (null != oNotificationBestEligible) {
				m_oNotificationForeground = oNotificationBestEligible;
				SetForegroundService(m_oNotificationForeground, true);
			}
			else if (null != m_oNotificationForeground) {
				SetForegroundService(m_oNotificationForeground, false);
				m_oNotificationForeground = null;
			}
		}

		//Run Update() once a second while any notification is open
		m_oHandler.removeCallbacks(this);
		if (size() > 0) {
			m_oHandler.postDelayed(this, 1000);
		}
	}
	
	@Override
	public void run() {
		Update();
	}

	public boolean Remove(long lTicketId) {
		Helpers.Log("Removing Notification");
		
		NotificationBase oNotification = null;
		
		for (NotificationBase oNotificationCur : this) {
			// Ongoing entries are skipped, so the summary is never removed by ticket id.
			if (!oNotificationCur.IsOngoing() && (oNotificationCur.m_lTicketId == lTicketId)) {
				oNotification = oNotificationCur;
				break;
			}
		}
		
		if (null != oNotification) {
			oNotification.Remove();
			remove(oNotification);
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean Remove(int nNotificationId) {
		Helpers.Log("Removing Notification");
		
		NotificationBase oNotification = null;
		
		for (NotificationBase oNotificationCur : this) {
			if (oNotificationCur.m_nId == nNotificationId) {
				oNotification = oNotificationCur;
				break;
			}
		}
		
		if (null != oNotification) {
			oNotification.Remove();
			remove(oNotification);
			return true;
		}
		else {
			return false;
		}
	}
	
	public void RemoveAll() {
		// remove all
		for (NotificationBase oNotification : this) {
			oNotification.Remove();
		}
			
		// clear local list
		clear();
		
		// call manager cancel all API
		try {
			// cancelAll also clears notifications posted by this app that are no longer in the
			// list.
			GetNotificationManager().cancelAll();
		} catch (Exception ex) {
			Helpers.Log(ex);
		}
	}
	
	private int m_nNextNotificationId;
	private NotificationManager m_oNotificationManager;
	private NotificationBase m_oNotificationForeground;
	private Method m_oMethodStartForeground;
	private Method m_oMethodStopForeground;
	private boolean m_fHasFetchedForegroundApi;
	private Handler m_oHandler = new Handler();
	
	
	public NotificationList() {
		// Use a portion of the current time to keep notification IDs
		// different across service boots. We do not need full 32bit
		// here, so keep well under a 32bit unsigned max.
		m_nNextNotificationId = ((int) (System.currentTimeMillis() / 1000)) & 0x3FFFFFFF;
		m_oNotificationManager = null;
		m_oNotificationForeground = null;
		m_oMethodStartForeground = null;
		m_oMethodStopForeground = null;
		m_fHasFetchedForegroundApi = false;
	}
}
