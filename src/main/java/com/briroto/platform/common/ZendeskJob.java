/*
 * Builds a URL-encoded feedback ticket when constructed and sends it as an HTTP POST through the
 * HttpJob machinery, off the main thread. The constructor sets the body and its byte length,
 * AddRequestHeaders sends that length, and ProcessResponseHeaders records the Location header.
 * OnComplete re-queues the same job when the result is not 200, so the post is tried at most
 * twice.
 */
package com.briroto.platform.common;

import com.briroto.platform.GHttpConnection;
import com.briroto.platform.Platform;

public class ZendeskJob extends HttpJob
{
	// Number of post attempts.
	private int m_nAttempts;
	// Post content length.
	private int m_nContentLength;
	// 'Location' HTTP header value.
	private String m_strLocation;
	
	public ZendeskJob(int nRating, String strCategory, String strMessage, String strEmail)
	{
		m_nAttempts = 0;
		m_nContentLength = 0;
		m_strLocation = null;
		
		// Do not complete on the main thread.
		m_fCompleteOnMainThread = false;
		
		// HTTP post.
		m_strUrl = "http://feedback.example/requests/mobile_api/create.json";
		m_fPost = true;
		
		// Prepare ticket body.
		try {
			byte[] abPostData;
			String strPostData = PrepareTicketBody(nRating, strCategory, strMessage, strEmail);
			// Length is measured in UTF-8 bytes rather than characters, so the Content-Length
			// header matches the body even with multi-byte text; for example "é" counts as 2
			// bytes.
			abPostData = strPostData.getBytes("UTF-8");
			m_nContentLength = abPostData.length;
			SetPostData(abPostData);
		}
		catch (Exception e)
		{
			// If encoding fails, no post data is set and m_nContentLength stays 0.
			Helpers.Log(e);
		}
	}
	
	private String PrepareTicketBody(int nRating, String strCategory, String strComment, String strEmail)
	{
		// Fill body parameters.
		String strBody;
		// The fallback address is substituted before PrepareDescription runs, so it also appears
		// as ContactEmail in the description.
		if (Helpers.IsEmpty(strEmail)) {
			strEmail = "noreply@feedback.example";
		}
		strBody = "description="   + Platform.UrlEncode(PrepareDescription(nRating, strCategory, strComment, strEmail)) +
				  "&email="       + Platform.UrlEncode(strEmail) +
				  "&subject="     + Platform.UrlEncode("Feedback from Android user") +
				  "&set_tags="    + Platform.UrlEncode("Android".toLowerCase() + " " + "md_android");

		return (strBody);
	}
	
	private String PrepareDescription(int nRating, String strCategory, String strComment, String strEmail)
	{
		// Get UserId.
		String strUserId = Platform.instance().m_oUserList.GetSelf().m_strUserId;

		// Build the description, including device information.
		String strDescription = "In-App Feedback, " + Platform.GetDateTimeString() + ":\n\n" +
				"UserId: " + strUserId + "\n"
					+ "UserAgent: " + Platform.instance().GetBrowserAgent() + "\n"
					+ "Category: " + strCategory + "\n"
					+ "Rating: " + nRating + "\n"
					+ "ContactEmail: " + strEmail + "\n"
					+ "DeviceType: " + Platform.GetDeviceInfo() + "\n"
					+ "Comment: " + strComment;

		return (strDescription);
	}
	
	public void PreProcess()
	{
		// Allow normal processing.
	}
	
	public void AddRequestHeaders(GHttpConnection oHttpConn)
	{
		// Fill HTTP Headers.
		oHttpConn.SetRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		oHttpConn.SetRequestProperty("Content-Length", "" + m_nContentLength);
		oHttpConn.SetRequestProperty("X-Zendesk-Mobile-API", "1.0");
	}

    public boolean IsSucceeded(int nResultCode)
    {
    	// Only exactly 200 counts as success, so any other code, including other 2xx codes,
    	// triggers the retry.
    	return (200 == nResultCode);
    }
	
	public void ProcessResponseHeaders(GHttpConnection oHttpConn)
	{
		// Parse new location
		m_strLocation = oHttpConn.GetHeaderField("Location");
	}
	
	/**
	 * The first failure raises the counter to 1 and re-queues this same job. A second failure
	 * raises it to 2, which fails the check, so the job stops.
	 */
	public void OnComplete(JobQueue oJobQueue)
	{
		// Increment attempt counter.
		m_nAttempts++;
		
		// If not succeeded and not many attempts tried.
		if ((!IsSucceeded(m_nResultCode)) && (m_nAttempts < 2))
		{
			// Retry.
            Platform.instance().m_oJobQueue.AddJob(this);
		}
	}
}
