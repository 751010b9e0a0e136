/*
 * Performs one HTTP request as a JobQueue job and keeps its settings and results in public fields.
 * OnProcess runs a fixed sequence: PreProcess, connect, set method and headers, send any post
 * body, read status and headers, then read and process the body. Each step goes through an
 * overridable hook, so subclasses change only the steps they need. The abort flag is checked
 * between steps, and Abort also closes the live connection. m_fSuccess ends true only when the
 * body was read and the status passes IsSucceeded.
 */
package com.briroto.platform.common;

import com.briroto.platform.GHttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpJob extends JobQueue.Job {
	
	// Members
	public String 	m_strUrl 			= null;
	public boolean 	m_fPost 			= false;
	public byte[]	m_abPost 			= null;
	public byte[]	m_abResponse		= null;
	public int 		m_nResultCode 		= 0;
	public boolean 	m_fSuccess 			= false;
	public long 	m_lStartTime 		= 0;
	public long 	m_lDuration 		= 0;
	/**
	 * When set, the body of a non-success response is still read and processed, though m_fSuccess
	 * stays false.
	 */
	public boolean  m_fReadResponseForFailedCall = false;
	
	private GHttpConnection m_oHttpConn = null;
	
	public void Clear() {
		
		m_strUrl = null;
		m_fPost = false;
		m_abPost = null;
		m_abResponse = null;
		m_nResultCode = 0;
		m_fSuccess = false;
		m_lStartTime = 0;
		// Duration resets to -1 rather than 0, the same value OnProcess holds while a request is
		// in flight.
		m_lDuration = -1;
	}
	
	public void SetPostData(byte[] abPost) {
		
		m_abPost = abPost;
		// Supplying a body switches the request to POST.
		m_fPost = true;
	}
		
	//
	//	Job callbacks
	//
	public void OnProcess() {
		
		m_lStartTime = System.currentTimeMillis();
		m_lDuration = -1;

		try {

			//
			//	1.  Do any initial work before we get started
			//
			PreProcess();

			//
			//	2.  Start connection
			//
			m_oHttpConn = GHttpConnection.Create(GetUrl());
			// Each abort check returns early, and the finally block still records the duration and
			// closes the connection.
			if(m_fAbort) return;

			boolean fPost = IsPost();
			// Method code 1 is passed for POST and 0 otherwise.
			m_oHttpConn.SetRequestMethod(fPost ? 1 : 0);
			AddRequestHeaders(m_oHttpConn);

			//
			//	3.  For posts, write the stream of data
			//
			if(fPost) {
				if(false == SendPost(m_oHttpConn)) return;
			}
			if(m_fAbort) return;

			//
			//	4.  Get the response code
			//
			m_nResultCode = m_oHttpConn.GetResponseCode();
			if(m_fAbort) return;

			ProcessResponseHeaders(m_oHttpConn);
			if(m_fAbort) return;

			//
			//	5.  Read response if success
			//
			if(IsSucceeded(m_nResultCode) || m_fReadResponseForFailedCall) {

				if(false == ReadResponse(m_oHttpConn)) {
					return;
				}
				// Reached only after a full read; success is then judged by status alone, so a
				// body read from a failed call still leaves m_fSuccess false.
				ProcessResponse();

				//
				//	6.  Job has been successful
				//
				m_fSuccess = IsSucceeded(m_nResultCode);
			}
		}
		catch(Exception e) {

			// An exception ends the request with m_fSuccess still false.
			Helpers.Log(e);
		}
		finally {

			//
			//	7.  Cleanup everything
			//
			m_lDuration = System.currentTimeMillis() - m_lStartTime;
			if(m_oHttpConn != null) {
				m_oHttpConn.Close();
				m_oHttpConn = null;
			}
		}
	}
	
	public void Abort() {
		
		super.Abort();
		
		try {
			if(m_oHttpConn != null) {
				m_oHttpConn.Close();
				m_oHttpConn = null;
			}
		}
		catch(Exception e) {
			
			Helpers.Log(e);
		}
	}

	public void PreProcess() { }
	public boolean IsSucceeded(int nResultCode) { return (200 == nResultCode); }
	public String GetUrl() { return m_strUrl; }
	public boolean IsPost() { return m_fPost; }		
	public void AddRequestHeaders(GHttpConnection oHttpConn) {}
	
	public boolean SendPost(GHttpConnection oHttpConn) {
		OutputStream oHttpWrite = null;
		
		try {
			oHttpWrite = oHttpConn.OpenOutputStream();
			// A missing output stream or a failed write makes SendPost return false, and OnProcess
			// then stops without reading a response.
			if((null == oHttpWrite) ||
					(false == WritePostData(oHttpWrite))) {
				return false;
			}
			oHttpWrite.flush();
		}
		catch(Exception e) {
			Helpers.Log(e);
			return false;
		}
		finally {
			if(oHttpWrite != null) {
				try {
					oHttpWrite.close();
				}
				catch(Exception e) {
					Helpers.Log(e);
				}
			}
		}
		return true;
	}
	
	public void ProcessResponseHeaders(GHttpConnection oHttpConn) { }
	
	public boolean ReadResponse(GHttpConnection oHttpConn) {
		InputStream oHttpRead = null;
		
		try {
			//	Get response length.
			//	If we don't know the content length, we'll
			//	fall back to reading the stream directly into a
			//	ByteArrayOutputStream and returning a byte[].

			int nLen = oHttpConn.GetContentLength();
			// A negative length means the length is unknown, so the stream is read in 8192-byte
			// blocks until it ends. A length of 0 returns true without setting m_abResponse.
			if(nLen <= 0) {
				if(nLen < 0) {
					ByteArrayOutputStream oBuf = new ByteArrayOutputStream();

					int nRead;
					byte[] abBlock = new byte[8192];

					oHttpRead = oHttpConn.OpenInputStream();
					while(true) {
						if((nRead = oHttpRead.read(abBlock, 0, abBlock.length)) < 0) {
							break;
						}
						oBuf.write(abBlock, 0, nRead);
					}
					m_abResponse = oBuf.toByteArray();
				}
				return true;
			}

			oHttpRead = oHttpConn.OpenInputStream();
			if(oHttpRead == null) {
				return false;
			}

			m_abResponse = new byte[nLen];
			int nReadOffset = 0;
			while(nLen > 0) {    
				// For a length of 100, reads of 60 then 40 bring nLen to 0 and succeed; end of
				// stream after 60 leaves 40 and returns false.
				int readed = oHttpRead.read(m_abResponse, nReadOffset, nLen);
				if(readed < 0) {
					break;
				} 
				nLen -= readed;
				nReadOffset+=readed;
			}
			if(nLen != 0) {
				return false;
			}
			return true;
		}    
		catch(Exception e) {

			Helpers.Log(e);
			return false;
		}
		finally {

			if(oHttpRead != null) {
				try {
					oHttpRead.close();
				}
				catch(Exception e) {
					Helpers.Log(e);
				}
			}
		}
	}

	public void ProcessResponse() { }

	public byte[] GetPostData() { return m_abPost; }

	public boolean WritePostData(OutputStream oHttpWrite) {
		byte[] abPost = GetPostData();
		// Null or empty post data writes nothing and still reports success.
		if((abPost != null) && (abPost.length > 0)) {
			try {
				oHttpWrite.write(abPost, 0, abPost.length);
			}
			catch(Exception e) {
				Helpers.Log(e);
				return false;
			}
		}
		return true;
	}
}
