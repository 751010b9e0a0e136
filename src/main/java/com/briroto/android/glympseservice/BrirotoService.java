/*
 * Runs as a sticky Android service that creates the Platform, signs in, and passes platform
 * updates to the Briroto activity and to the notification list. It also handles BRIROTO_ACTION
 * intents that notification taps and dismissals send back. Other code reaches the running service
 * through the static ms_oThis, which the constructor sets and onDestroy and finalize clear.
 * onDestroy tears down the listener and Platform, then kills the whole process.
 */
package com.briroto.android.glympseservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.briroto.android.briroto.Briroto;
import com.briroto.platform.Platform;
import com.briroto.platform.common.CharArrayPointer;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.BrirotoListener;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.NameValueNode;

import java.util.Enumeration;
import java.util.Vector;

public class BrirotoService extends Service {
	/**
	 * Created once in onCreate and nulled in onDestroy; StartSignIn, StartListener and
	 * StopListener do nothing while it is null.
	 */
	protected Platform m_oPlatform = null;
	public BrirotoListenerUI m_oBrirotoListenerUI = null;
	public long m_lDeviceId = 0;
	public boolean m_fPerformedLocationCheck = false;
	public boolean m_fPerformedMenuPopup = false;
	public boolean m_fSplashShown = false;
	public boolean m_fSignInError = false;
	public boolean m_fInitialPacketReceived = false;
	private FacebookWrapper m_oFacebookWrapper = null;
	public NotificationList m_oNotificationList = new NotificationList();
	
	public static final boolean KILL_ON_EXIT = true;
	
	public BrirotoService() {
		Helpers.Log("BrirotoService::BrirotoService - Service:" + ms_oThis + ", Briroto:" + Briroto.ms_oThis);
		// The log prints the previous instance before this one replaces it as the current service.
		ms_oThis = this;
		ErrorReporter.Create(this);
	}
	
	@Override
	protected void finalize() throws Throwable {
		Helpers.Log("BrirotoService::finalize");
		super.finalize();
		
		// Cleared only if still current, so a newer service instance that replaced this one keeps
		// its reference.
		if ( ms_oThis == this ) {
			ms_oThis = null; // if we're the current service object, then don't reference ourselves anymore
		}
	}

	@Override
	public void onCreate() {
		Helpers.Log("BrirotoService::onCreate");
		super.onCreate();
		
		try {
			String strDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// The id is parsed as hex; a missing id, non-hex text, or a 16-digit value above the
			// signed long range throws, and m_lDeviceId stays 0.
			m_lDeviceId = Long.parseLong(strDeviceId, 16);
		} catch (Exception ex) {
			Helpers.Log("Unable to read Device ID. Assuming we are running in the emulator.");
		}
		
		if ( m_oPlatform == null ) {
			Platform.m_oContext = this;
			// Starts in the activity's active state if the activity exists, otherwise inactive.
			m_oPlatform = new Platform(this, Briroto.ms_oThis != null ? Briroto.ms_oThis.m_fActive : false);
		}
		
		// Drops notifications left from an earlier run before they can be rebuilt.
		m_oNotificationList.RemoveAll();
		
		// Signs in only once the EULA is accepted and the configured expire time has not yet
		// passed on the corrected clock.
		if (m_oPlatform.m_oConfig.HasAcceptedEula() && 
			Platform.instance().m_oConfig.m_lExpireTime >= CorrectedTime.GetTime()) {
			m_oNotificationList.Update();
			
			StartSignIn();
		}
	}
	
	@Override
	public int onStartCommand(Intent oIntent, int nFlags, int nStartId) {
		Helpers.Log("BrirotoService::onStartCommand(" + "oIntent:" + oIntent + ", nFlags:" + nFlags + ", nStartId:" + nStartId + ")");
		onStart(oIntent, nStartId);
	    // START_STICKY lets the system restart the service with a null intent, which onStart
	    // guards against.
	    return START_STICKY;
	}
	
	@Override
	public void onStart(Intent oIntent, int nStartId) {
		try {
			Helpers.Log("BrirotoService::onStart");
			super.onStart(oIntent, nStartId);
			
			GetFacebook();  
			
			if ( Briroto.ms_oThis != null ) {
				Briroto.ms_oThis.ServiceStarted();
			}
			
			if (oIntent != null) {
				ProcessIntent(oIntent);
			}
		} catch (Exception ex) {
			Helpers.Log(ex);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Helpers.Log("BrirotoService::onBind");
		// not binding so return null.
		return null;
	}
	
	@Override
	public void onDestroy() {
		Helpers.Log("BrirotoService::onDestroy");
		m_oNotificationList.RemoveAll();
		try {
			super.onDestroy();
			SaveLocationProviderSetting();
		} catch (Exception ex) {
			Helpers.Log(ex);
		}
		
		// Must run before m_oPlatform is nulled, since StopListener does nothing without it.
		StopListener();
		
		if ( Platform.instance() != null ) {
			Platform.instance().Destroy();
		}
		
		m_oFacebookWrapper = null;
		m_oPlatform = null;
		ms_oThis = null;
		
		if ( KILL_ON_EXIT ) {
			Helpers.Log("Calling Kill from service");
			android.os.Process.killProcess(android.os.Process.myPid());
			Helpers.Log("Kill called from service");
		}
	}
	
	/**
	 * Expected action form: "BRIROTO_ACTION,type:expire,tid:<ticket>,nid:<notification>", as built
	 * by NotificationArrived. Names match case-insensitively; pairs with an empty name or null
	 * value and unknown names are ignored; tid and nid stay 0 when absent.
	 */
	public void ProcessIntent(Intent oIntent) {
		String strAction = oIntent.getAction();
		
		// For example, "BRIROTO_ACTION,type:clear,tid:0,nid:5" passes here, gives type clear and
		// nid 5, and removes notification 5.
		if (Helpers.IsEmpty(strAction) || !strAction.startsWith("BRIROTO_ACTION")) {
			return;
		}
		
		Vector listParams = Helpers.ParseNameValuePairs(new CharArrayPointer(strAction)); 
		
		if (listParams == null) {
			return;
		}
		
		String strType = null;
		long lTicketId = 0;
		int nNotificationId = 0;
		
		for (Enumeration iter = listParams.elements(); iter.hasMoreElements();) {
			NameValueNode oNameValueNode = (NameValueNode) iter.nextElement();
			
			if (Helpers.IsEmpty(oNameValueNode.m_strName) || (null == oNameValueNode.m_strValue)) {
				continue;
			}
			
			if (oNameValueNode.m_strName.equalsIgnoreCase("type")) {
				strType = oNameValueNode.m_strValue;
			} 
			else if (oNameValueNode.m_strName.equalsIgnoreCase("tid")) {
				lTicketId = Helpers.ParseLong(oNameValueNode.m_strValue);
			}
			else if (oNameValueNode.m_strName.equalsIgnoreCase("nid")) {
				nNotificationId = Helpers.ParseInt(oNameValueNode.m_strValue);
			}
		}
		
		if (Helpers.IsEmpty(strType)) {
			return;
		}
		
		Helpers.Log("[BRIROTO_ACTION] type: " + strType + ", ticket: " + lTicketId + ", notification: " + nNotificationId);
		
		if (strType.equalsIgnoreCase("expire")) {
			// PostNow runs only when ExpireTicket reports a change, so a tap on an already expired
			// ticket posts nothing.
			if ((0 != lTicketId) && (null != Platform.instance()) && (null != Platform.instance().m_oSentTickets)) {
				if (Platform.instance().m_oSentTickets.ExpireTicket(Platform.instance().m_oSentTickets.FindTicket(lTicketId))) {
					Platform.instance().m_oServerPost.PostNow();
				}
			}
			
			// The notification is removed whether or not the ticket expiry succeeded.
			if ((nNotificationId != 0) && (m_oNotificationList != null)) {
				m_oNotificationList.Remove(nNotificationId);
			}
		}
		else if (strType.equalsIgnoreCase("clear")) {
			if ((nNotificationId != 0) && (m_oNotificationList != null)) {
				m_oNotificationList.Remove(nNotificationId);
			}
		}
	}
	
	public void StartSignIn() {
		if ( m_oPlatform != null ) {
			StartListener();
			m_oPlatform.SignIn();
		}
	}
	
	public void StartListener() {
		// The null check on the listener keeps a second listener from being registered when
		// sign-in is started again.
		if ( m_oPlatform != null && m_oBrirotoListenerUI == null ) {
			m_oBrirotoListenerUI = new BrirotoListenerUI();
			
			m_oPlatform.AddBrirotoListener(m_oBrirotoListenerUI);
		}
	}
	
	public void StopListener() {
		if ( m_oPlatform != null && m_oBrirotoListenerUI != null ) {
			m_oPlatform.RemoveBrirotoListener(m_oBrirotoListenerUI);
			m_oBrirotoListenerUI = null;
		}
	}
	
	/**
	 * True when the server post has failed three or more times after the initial packet, or when
	 * either sign-in error source is set.
	 */
	public boolean IsNetworkError() {
		return (
			Platform.instance().m_fInitalPacketReceived && 
			Platform.instance().m_oServerPost.GetFailureCount() > 2) ||
			m_fSignInError ||
			!Helpers.IsEmpty(Platform.instance().m_strSignInError);
	}
	
	/**
	 * Created lazily and only while the Briroto activity exists; a failed attempt leaves null and
	 * is retried on the next call.
	 */
	public FacebookWrapper GetFacebook() {

		if ( m_oFacebookWrapper == null && Briroto.ms_oThis != null ) {
			try {
				m_oFacebookWrapper = new FacebookWrapper();
			} catch (Exception ex) {
				Helpers.Log(ex);
			}
		}
		
		return m_oFacebookWrapper;
	}
	
	public boolean IsEmulator() {
		// Always false; m_lDeviceId plays no part.
		return false;
	}
	
	// static members
	public static BrirotoService ms_oThis = null;
	
	public static void SaveLocationProviderSetting() {
		try {
			// Saves the config only when this run's provider differs from the stored one; any
			// failure is logged and ignored.
			if (Platform.instance().m_oConfig.m_eLocProviderPersist != Platform.instance().m_oConfig.m_eLocProviderThisRun) {
				Helpers.Log("SaveLocationProviderSetting: Saving Location Provider setting of: " + Platform.instance().m_oConfig.m_eLocProviderThisRun);
				Platform.instance().m_oConfig.m_eLocProviderPersist = Platform.instance().m_oConfig.m_eLocProviderThisRun;
				Platform.instance().m_oConfig.Save();
			}
		} catch (Exception ex) {
			Helpers.Log(ex);
		}
	}
	
	public class BrirotoListenerUI implements BrirotoListener {
		/**
		 * Collects update bits while the activity is absent or inactive and passes them all on at
		 * the next update while it is active, then resets to 0.
		 */
		int m_nUpdateFlags = 0;
		
		@Override
		public void DoUpdate(int nUpdate) {
			if ((nUpdate & 0x100) != 0) {
				// Bit 0x100 marks the initial packet; the flag stays set for the life of the
				// service.
				m_fInitialPacketReceived = true;
			}
			
			m_nUpdateFlags |= nUpdate;

			if ((Briroto.ms_oThis != null) && Briroto.ms_oThis.m_fActive) {
				Briroto.ms_oThis.DoUpdate(m_nUpdateFlags);
				m_nUpdateFlags = 0;
			} else {
				// Only while the activity is not active: bit 0x4000 raises the low-battery
				// notification unless the battery is good or forced.
				if (((nUpdate & 0x4000) != 0) && 
					!Platform.instance().m_fBatteryGood &&
					!Platform.instance().m_fBatteryForce) {
					Platform.instance().ShowLowBatteryNotification();
				}
			}
			
			// Either bit of 0x8010 (0x8000 or 0x0010) refreshes the notification list.
			if ((nUpdate & 0x8010) != 0) {
				m_oNotificationList.Update();
			}
		}
	}
}
