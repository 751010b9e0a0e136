/*
 * Runs Facebook work as JobQueue jobs. PostJob builds a stream post in its constructor: a JSON
 * attachment with a link, media and optional location properties, plus action links and a privacy
 * setting chosen from configuration. OnProcess then hands these parameters to GFacebook, whose
 * callback records the outcome. OnComplete writes that outcome into the recipient and broadcasts
 * an update. UpgradeSessionJob is an HttpJob that asks the Graph API to exchange an old session id
 * and passes any returned access token to GFacebook. Both jobs mark themselves to complete on the
 * main thread.
 */
package com.briroto.platform.common;

import com.briroto.platform.GFacebook;
import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

public class FacebookJobs {

	public static class PostJob extends JobQueue.Job implements GFacebook.Callback {

		private Recipient 		m_oRecipient 	= null;
		/**
		 * Stays false unless FacebookPostResult reports success, so a post that never reports is
		 * treated as failed.
		 */
		private boolean 		m_fSuccess 		= false;
		private String 			m_strError		= null;
		/**
		 * Built once by the constructor and released in OnComplete.
		 */
		private GFacebook.Params m_oParams		= null;

		public PostJob(Ticket oTicket, Recipient oRecipient, String strMessage) {

			// Makes OnComplete run on the main thread, where it updates the recipient and
			// broadcasts an update.
			m_fCompleteOnMainThread = true;

			// save recipient
			m_oRecipient = oRecipient;

			// build media url
			String strUrlImage = "http://redir.example/fbimg/";
			
			// build link url
			String strUrlBriroto = Helpers.EncodeProtocolString(oRecipient.m_strRecipientUrl).toString();
			String strUrlFlash = Helpers.EncodeProtocolString(
				"http://redir.example/fbswf/" + "?t=" + Helpers.LongToBase32(oRecipient.m_lRecipientTicketId)).toString();
			String strUrlGet = Helpers.EncodeProtocolString("http://redir.example/fbget/").toString();

			// Location arguments go onto the image URL only when sharing is allowed and a last fix
			// exists; accuracy, heading and destination are each added only if present.
			if(Platform.instance().m_oConfig.m_fShareMyLocation &&
			   Platform.instance().m_oLocManager.m_oLastLocPoint.HasLocation()) {

				// add additional argument for image url
				strUrlImage += "?loc=" +
					Helpers.DoubleToTrimmedStr(Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLatitude, 6) + "," +
					Helpers.DoubleToTrimmedStr(Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLongitude, 6);

				// add additional arguments for accuracy and heading
				if(Platform.instance().m_oLocManager.m_oLastLocPoint.HasAccuracy()) {
					strUrlImage += "&acm=" + Platform.instance().m_oLocManager.m_oLastLocPoint.m_fltAccuracyMeters;
				}
				if(Platform.instance().m_oLocManager.m_oLastLocPoint.HasBearing()) {
					strUrlImage +=  "&hdd=" + Platform.instance().m_oLocManager.m_oLastLocPoint.m_fltBearingDegrees;
				}

				// add any destination information, if set
				if(oTicket.m_oDestination != null && oTicket.m_oDestination.HasLocation()) {
					strUrlImage += "&dstloc=" +
						Helpers.DoubleToTrimmedStr(oTicket.m_oDestination.m_dLatitude, 6) + "," +
						Helpers.DoubleToTrimmedStr(oTicket.m_oDestination.m_dLongitude, 6);
				}
			}

			// Encoding runs after every query argument is appended, so the whole image URL,
			// arguments included, is encoded as one string.
			strUrlImage = Helpers.EncodeProtocolString(strUrlImage).toString();

			// build activity properties if available
			String strProperties = "";
			if(!Helpers.IsEmpty(Platform.instance().m_oUserList.GetSelf().m_strActivity)) {
				// Each property gets a comma prefix only when something precedes it, so the joined
				// list never starts with a comma.
				strProperties += (strProperties.length() > 0) ? "," : "";
				strProperties += "\"Location\":\"" + Helpers.EncodeProtocolString(
					Platform.instance().m_oUserList.GetSelf().m_strActivity) + "\"";
			}
			if(Platform.instance().m_oLocManager.m_oLastLocPoint.HasSpeed()) {
				// A speed of 3.0 m/s is formatted by SpeedToStr, while 0.4 or 0.5 m/s becomes Not
				// moving; no Speed entry is added when the fix has no speed.
				if(Platform.instance().m_oLocManager.m_oLastLocPoint.m_fltSpeedMetersPerSecond > 0.5) {
					strProperties += (strProperties.length() > 0) ? "," : "";
					strProperties += "\"Speed\":\"" + Helpers.SpeedToStr(
						Platform.instance().m_oLocManager.m_oLastLocPoint.m_fltSpeedMetersPerSecond) + "\"";
				}
				else {
					strProperties += (strProperties.length() > 0) ? "," : "";
					strProperties += "\"Speed\":\"Not moving\"";
				}
			}
			if(oTicket.m_oDestination != null && !Helpers.IsEmpty(oTicket.m_oDestination.m_strName)) {
				strProperties += (strProperties.length() > 0) ? "," : "";
				strProperties += "\"Destination\":\"" + Helpers.EncodeProtocolString(
					oTicket.m_oDestination.m_strName) + "\"";
			}
			// Sent via is always appended, so strProperties is never empty here and the properties
			// object below is always included.
			strProperties += (strProperties.length() > 0) ? "," : "";
			strProperties += "\"Sent via\":\"Briroto for " + "Android" + "\"";

			// build attachment
			String strAttachment = "{\"name\":\"Click for a real-time view of my location\"," +
					               "\"href\":\"" + strUrlBriroto + "\"," ;
			if(strProperties.length() > 0) {
				strAttachment += "\"properties\":{" + strProperties + "},";
			}
			strAttachment += "\"media\":[{\"type\":\"flash\",\"swfsrc\":\"" + strUrlFlash + "\"," +
							                "\"imgsrc\":\"" + strUrlImage + "\"," +
							                "\"width\":\"130\",\"height\":\"130\"," +
							                "\"expanded_width\":\"460\",\"expanded_height\":\"460\"}]}";

			// build action link to GET Briroto
			String strActionLinks = "[{\"text\":\"Get Briroto on your phone\",\"href\":\"" + strUrlGet + "\"}]";
			
			// build privacy from configuration
			String strPrivacy = null;
			// Scope values 1 through 7 each pick a privacy JSON; any other value leaves it null,
			// and then no privacy parameter is sent.
			switch(Platform.instance().m_oConfig.m_eFacebookScope) {
			default:	strPrivacy = null; break;
			case 1: 	strPrivacy = "{\"value\":\"CUSTOM\",\"friends\":\"SELF\"}"; break;
			case 2: 	strPrivacy = "{\"value\":\"ALL_FRIENDS\"}"; break;
			case 4: 	strPrivacy = "{\"value\":\"CUSTOM\",\"friends\":\"NO_FRIENDS\",\"networks\":\"1\"}"; break;
			case 5: 	strPrivacy = "{\"value\":\"NETWORKS_FRIENDS\"}"; break;
			case 3: 	strPrivacy = "{\"value\":\"FRIENDS_OF_FRIENDS\"}"; break;
			case 6: 	strPrivacy = "{\"value\":\"CUSTOM\",\"friends\":\"FRIENDS_OF_FRIENDS\",\"networks\":\"1\"}"; break;
			case 7: 	strPrivacy = "{\"value\":\"EVERYONE\"}"; break;
			}

			Helpers.Log(strAttachment);
			Helpers.Log(strActionLinks);

			// build parameters
			m_oParams = new GFacebook.Params();
			// An empty or missing message falls back to the default text.
			m_oParams.put("message", Helpers.IsEmpty(strMessage) ? "Here's my location, courtesy of Briroto" : strMessage);
			m_oParams.put("attachment", strAttachment);
			m_oParams.put("action_links", strActionLinks);
			if(strPrivacy != null) {
				m_oParams.put("privacy", strPrivacy);
			}
		}

		//
		//	Job callbacks
		//
		public void OnProcess() {

			// GFacebook receives this job as its callback and reports back through
			// FacebookPostResult.
			new GFacebook(this, m_oParams);
		}

		public void OnComplete(JobQueue oJobQueue) {

			m_oParams = null;

			// remember send state
			m_oRecipient.m_eSendState = (m_fSuccess) ? 4 : 3;

			// on failure, add a hint to the error message
			if(!m_fSuccess && !Helpers.IsEmpty(m_strError)) {
				m_oRecipient.m_strResult = m_strError;
				// An error that already ends in a period is kept as is; Bad token becomes Bad
				// token. followed by the sign-in hint.
				if('.' != m_oRecipient.m_strResult.charAt(m_oRecipient.m_strResult.length() - 1)) {
					m_oRecipient.m_strResult += '.';
				}
				m_oRecipient.m_strResult += " You may need to sign out of Facebook and sign in again.";
			}

			// broadcast update
			Platform.instance().DoUpdate(4096);
		}

		//
		//	GFacebook.Callback callback
		//
		public void FacebookPostResult(boolean fSuccess, String strError) {

			// Only stores the outcome; OnComplete applies it to the recipient.
			m_fSuccess = fSuccess;
			m_strError = strError;
		}
	}

	public static class UpgradeSessionJob extends HttpJob {

		public UpgradeSessionJob(String strOldSession) {

			Helpers.Log("FacebookJobs.UpgradeSessionJob()");

			// mark process to complete on main thread
			m_fCompleteOnMainThread = true;

			// build url using the old session id
			m_strUrl = "https://graph.facebook.com/oauth/exchange_sessions?" +
						"type=client_cred&" +
						"client_id=" + "YOUR_FACEBOOK_APP_ID" + "&" +
						"client_secret=" + "YOUR_FACEBOOK_APP_SECRET" + "&" +
						"sessions=" + strOldSession;
		}

		public void OnComplete(JobQueue oJobQueue) {

			// Nothing happens unless the request succeeded and returned a body. The body is parsed
			// as JSON into name/value nodes. The first non-empty access_token, matched ignoring
			// case, is handed to GFacebook and ends the scan.
			if(m_fSuccess && m_abResponse != null) {
				Vector listNameValues = Helpers.ParseJSON(new CharArrayPointer(m_abResponse));
				if(listNameValues != null) {
					Enumeration iter = listNameValues.elements();
					while(iter.hasMoreElements()) {
						NameValueNode oNodeCur = (NameValueNode)iter.nextElement();
						if(!Helpers.IsEmpty(oNodeCur.m_strName) &&
						   !Helpers.IsEmpty(oNodeCur.m_strValue)) {
						   if(oNodeCur.m_strName.equalsIgnoreCase("access_token")) {
							   Helpers.Log("FacebookJobs.UpgradeSessionJob.OnComplete: access token received");
							   GFacebook.SetUpgradedSession(oNodeCur.m_strValue);
							   break;
						   }
						}
					}
				}
			}
		}
	}
}
