/*
 * Downloads one user's avatar picture over HTTP and installs it on that User. The constructor
 * captures the browser agent, session and avatar version and builds the URL. AddRequestHeaders
 * sends the agent and session. OnComplete runs on the main thread, decodes the response bytes into
 * a GImage, stores it together with the version that was requested, clears the user's
 * scaled-avatar cache and asks the platform for a UI update.
 */
package com.briroto.platform.common;

import com.briroto.platform.GHttpConnection;
import com.briroto.platform.GImage;
import com.briroto.platform.Platform;

import java.util.Enumeration;

public class DownloadAvatarJob extends HttpJob {
  private User m_oUser = null;
  private int m_nAvatarVersion = 0;

  private String m_strAgent = null;
  private String m_strSession = null;

  protected DownloadAvatarJob(User oUser) {
    m_strAgent = Platform.instance().GetBrowserAgent();
    m_strSession = Platform.instance().m_oServerPost.m_strSession;
    m_oUser = oUser;
    // The version is captured here, so a newer version set on the user during the download does
    // not change what is recorded on completion.
    m_nAvatarVersion = oUser.m_nAvatarVersion;
    m_fCompleteOnMainThread = true;  // Need to be on main thread so creating the image
    m_strUrl = (Platform.instance().m_oServerPost.GetSessionUrl() + "users/" + Helpers.UserIdToStr(m_oUser.m_lUserId) + "/picture" +
                "?v=" + m_nAvatarVersion);
    // Tickets are sorted first, so the first non-zero ID in sorted order is appended as a Base32
    // "t" parameter. Only one is appended, and zero IDs are skipped.
    m_oUser.SortTickets();
    for (Enumeration<Ticket> iter = m_oUser.m_listTickets.elements(); iter.hasMoreElements();) {
      Ticket oCur = iter.nextElement();
      if (0 != oCur.m_lTicketId) {
        m_strUrl += "&t=" + Helpers.LongToBase32(oCur.m_lTicketId);
        break;
      }
    }
  }

  @Override
  public void AddRequestHeaders(GHttpConnection oHttpConn) {
    try {
      oHttpConn.SetRequestProperty("User-Agent", m_strAgent);
      // The session header is sent only when a session exists.
      if (!Helpers.IsEmpty(m_strSession)) {
        oHttpConn.SetRequestProperty("BRIROTO_Session", m_strSession);
      }
      Helpers.Log("DownloadAvatarJob - Session:" + (Helpers.IsEmpty(m_strSession) ? "none" : "set") +
                  ", URL:" + m_strUrl);
    } catch (Exception e) { Helpers.Log(e); }
  }

  @Override
  public void OnComplete(JobQueue oJobQueue) {
    byte [] abResultData = m_abResponse;
    // A missing or empty response, or a decode failure (logged), leaves the current avatar and its
    // local version unchanged.
    if (null != abResultData && 0 < abResultData.length) {
      GImage oImage = null;
      try {
        oImage = new GImage(abResultData, false, true);
      } catch (Exception e) { Helpers.Log(e); }
      if (null != oImage) {
        m_oUser.m_oImageAvatar = oImage;
        m_oUser.m_nAvatarVersionLocal = m_nAvatarVersion;
        m_oUser.clearAvatarScaleCache();
        Platform.instance().DoUpdate(8192);
      }
    }
  }
}
