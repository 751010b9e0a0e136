/*
 * Wraps HttpURLConnection behind GHttpConnection for a single request cycle. A caller opens the
 * connection with setUrl, then applies timeouts, method and headers; each of these does nothing
 * until setUrl has succeeded. It stores a body with setRequestData, sends it with establish, then
 * reads the status and headers. The first getResponseData call reads the whole body into memory
 * once, and later calls return that cached array. Failures are logged or swallowed rather than
 * thrown, so callers see them only as null, zero or false results.
 */
package com.briroto.android.hal;

import android.os.Build;
import android.os.Looper;

import com.briroto.android.lib.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

class BrirotoHttpConnection implements GHttpConnection {
	static {
		boolean bTestedAdvise = false;
		try {
			// disable connection keep-alive on old platform versions
			bTestedAdvise = (Build.VERSION.SDK_INT < 8);
			if (bTestedAdvise) {
				System.setProperty("http.keepAlive", "false");
			}
		} catch (Throwable ignore) {
		}
	}
	/**
	 * Set by the first readResponse call that has a live connection, so the body is read at most
	 * once, even when that read fails and _response stays null.
	 */
	private boolean _readResponseCalled;
	private HttpURLConnection _httpURLConnection = null;
	/**
	 * Codes used by setRequestMethod: 2 is POST, 3 is PUT, 4 is DELETE, and any other value is
	 * GET.
	 */
	private int _methodType = 1;
	private byte[] _request;
	/**
	 * Number of bytes of _request to send; establish writes nothing when this is zero or less.
	 */
	private int _requestLength;
	private byte[] _response = null;
	private String _responseString = null;
	public BrirotoHttpConnection() {
	}
	@Override
	public String getUrl() {
		return (_httpURLConnection == null) ? null : _httpURLConnection.getURL().toString();
	}
	@Override
	public void setUrl(String url) {
		try {
			Debug.log(Debug.INFO, "URL: \"" + url + "\"");
			// When offline this returns before opening anything, leaving any earlier connection in
			// the field and skipping the failure log below.
			if (false == ConnectivityChecker.isConnected()) {
				Debug.log(Debug.INFO, "[BrirotoHttpConnection.setUrl] Not connected");
				return;
			}
			URL oUrl = new URL(url);
			// A URL whose connection is not an HttpURLConnection makes this cast throw, and the
			// catch turns that into a null connection.
			_httpURLConnection = (HttpURLConnection) oUrl.openConnection();
			if (_httpURLConnection != null) {
				configureForSSL(oUrl, _httpURLConnection);
			}
		} catch (Throwable ex) {
			_httpURLConnection = null;
		}
		if (_httpURLConnection == null) {
			Debug.log(Debug.ERROR, "Failed to open URL: \"" + url + "\"");
		}
	}
	@Override
	public void setConnectTimeout(int timeout) {
		try {
			if (_httpURLConnection != null) {
				_httpURLConnection.setConnectTimeout(timeout);
			}
		} catch (Throwable ex) {
		}
	}
	@Override
	public void setReadTimeout(int timeout) {
		try {
			if (_httpURLConnection != null) {
				_httpURLConnection.setReadTimeout(timeout);
			}
		} catch (Throwable ex) {
		}
	}
	@Override
	public void setFollowRedirects(boolean follow) {
		try {
			if (_httpURLConnection != null) {
				_httpURLConnection.setInstanceFollowRedirects(follow);
			}
		} catch (Throwable ex) {
		}
	}
	@Override
	public void setRequestMethod(int methodType) {
		try {
			if (_httpURLConnection != null) {
				_methodType = methodType;
				_httpURLConnection.setDoInput(true);
				// doOutput must be set before establish calls getOutputStream, so the method has
				// to be chosen before establish; methods without a body get doOutput false.
				if (2 == methodType) {
					_httpURLConnection.setDoOutput(true);
					_httpURLConnection.setRequestMethod("POST");
				} else if (3 == methodType) {
					_httpURLConnection.setDoOutput(true);
					_httpURLConnection.setRequestMethod("PUT");
				} else if (4 == methodType) {
					_httpURLConnection.setDoOutput(false);
					_httpURLConnection.setRequestMethod("DELETE");
				} else {
					_httpURLConnection.setDoOutput(false);
					_httpURLConnection.setRequestMethod("GET");
				}
			}
		} catch (Throwable ex) {
		}
	}
	@Override
	public void setRequestHeader(String field, String value) {
		try {
			if (_httpURLConnection != null) {
				_httpURLConnection.setRequestProperty(field, value);
			}
		} catch (Throwable ex) {
		}
	}
	@Override
	public void setCookie(String name, String value) {
		Helpers.logTODO();
	}
	@Override
	public void setRequestData(String data) {
		// Cleared first, so a null argument or a failed encoding leaves no earlier body to be
		// sent.
		_request = null;
		_requestLength = 0;
		if (data != null) {
			try {
				_request = data.getBytes("UTF-8");
				_requestLength = _request.length;
			} catch (Throwable ex) {
				Debug.ex(ex, false);
			}
		}
	}
	@Override
	public void setRequestData(byte[] data, int length) {
		_request = data;
		_requestLength = length;
	}
	@Override
	public int methodType() {
		return _methodType;
	}
	@Override
	public void establish() {
		if (_httpURLConnection != null) {
			DebugBase.logMemory(null);
			// Only a positive body length leads to a write; otherwise the request goes out when a
			// later response call first connects.
			if (_requestLength > 0) {
				OutputStream stream = null;
				try {
					if (_httpURLConnection != null) {
						// Fixed-length mode sends a Content-Length of exactly _requestLength and
						// streams the bytes instead of buffering them, so writing a different
						// count fails.
						_httpURLConnection.setFixedLengthStreamingMode(_requestLength);
					}
					stream = openOutputStream();
					if (stream != null) {
						stream.write(_request, 0, _requestLength);
						stream.flush();
					}
				} catch (Throwable ex) {
					Debug.ex(ex, false);
				} finally {
					try {
						if (stream != null) {
							stream.close();
							stream = null;
						}
					} catch (Throwable ex) {
						Debug.ex(ex, false);
					}
				}
			}
		}
	}
	@Override
	public int getResponseCode() {
		Throwable oEx = null;
		int code = 0;
		if (_httpURLConnection != null) {
			try {
				// Reading the status sends the request if establish did not, and blocks until the
				// response line arrives.
				return _httpURLConnection.getResponseCode();
			} catch (Throwable ex) {
				oEx = ex;
				try {
					// Fallback when getResponseCode throws: a "status" header such as "404 Not
					// Found" is split on spaces and its first token parsed, giving 404; a
					// non-positive result falls through.
					String strStatus = _httpURLConnection.getHeaderField("status");
					if (!Helpers.isEmpty(strStatus)) {
						code = Helpers.parseInt((String) Helpers.strSplit(strStatus, ' ').elementAt(0));
						if (code > 0) {
							return code;
						}
					}
				} catch (Throwable ex2) {
					Debug.ex(ex2, false);
				}
			}
		}
		if (oEx != null) {
			// Only an IOException of exactly this class with this message is reported as 401;
			// subclasses and other messages are logged and give 0.
			if (oEx.getClass().equals(IOException.class) && Helpers.safeEquals(oEx.getMessage(), "Received authentication challenge is null")) {
				return 401;
			}
			Debug.log(Debug.WARNING, "BrirotoHttpConnection.getResponseCode() threw " + oEx.getMessage());
		}
		return 0;
	}
	@Override
	public String getResponseHeader(String field) {
		try {
			if (_httpURLConnection != null) {
				return _httpURLConnection.getHeaderField(field);
			}
		} catch (Throwable ex) {
		}
		return null;
	}
	@Override
	public String getCookie(String name) {
		Helpers.logTODO();
		return null;
	}
	@Override
	public String getResponseDataString() {
		String strData = null;
		if (_responseString != null) {
			strData = _responseString;
		} else {
			byte[] data = getResponseData();
			if (data != null) {
				// Bytes are decoded with the platform default charset, and the string is cached so
				// later calls skip decoding.
				_responseString = new String(data);
				strData = _responseString;
			}
		}
		return strData;
	}
	@Override
	public byte[] getResponseData() {
		if (!_readResponseCalled) {
			readResponse();
		}
		return _response;
	}
	@Override
	public int getResponseDataLength() {
		int nLength = 0;
		try {
			// This triggers the one-time body read; when no body was stored (content length 0 or a
			// failed read), the header's content length is returned instead, which is -1 when
			// unknown.
			byte[] oResponseData = getResponseData();
			if (oResponseData != null) {
				nLength = oResponseData.length;
			} else if (_httpURLConnection != null) {
				nLength = _httpURLConnection.getContentLength();
			}
		} catch (Throwable ex) {
			Debug.ex(ex, false);
		}
		return nLength;
	}
	// Disconnects, on a pool thread, the connection that was set when the task was created.
	private class CloseExecutor implements Runnable {
		private final HttpURLConnection _target = _httpURLConnection;
		@Override
		public void run() {
			try {
				_target.disconnect();
			} catch (Throwable ignore) {
			}
		}
	}
	@Override
	public void close() {
		if (_httpURLConnection != null) {
			try {
				// disconnect off the main thread; the field is cleared here so that a later
				// setUrl is not affected
				if (Looper.myLooper() == Looper.getMainLooper()) {
					BrirotoThreadPool.instance().submit(new CloseExecutor());
					_httpURLConnection = null;
					return;
				}
			} catch (Throwable ex) {
			}
			// Reached off the main thread, or when handing off to the pool threw; disconnects
			// inline and then clears the field.
			try {
				_httpURLConnection.disconnect();
			} catch (Throwable ignore) {
			}
			_httpURLConnection = null;
		}
	}
	private OutputStream openOutputStream() {
		if (_httpURLConnection != null) {
			try {
				return _httpURLConnection.getOutputStream();
			} catch (Throwable ex) {
				Debug.ex(ex, false);
			}
		}
		return null;
	}
	/**
	 * getInputStream throws for error statuses, so the error stream is tried to still get the body
	 * of such responses; a gzip Content-Encoding wraps whichever stream was found.
	 */
	private InputStream openInputStream() {
		InputStream oStream = null;
		if (_httpURLConnection != null) {
			try {
				oStream = _httpURLConnection.getInputStream();
			} catch (Throwable ex) {
				Debug.ex(ex, false);
			}
			if (oStream == null) {
				Debug.log(Debug.WARNING, "Failed to get input stream.  Attempting to get error stream.");
				try {
					oStream = _httpURLConnection.getErrorStream();
					Debug.log(Debug.WARNING, "Error stream: " + (oStream == null ? "null" : "not null"));
				} catch (Throwable ex) {
					Debug.ex(ex, false);
				}
			}
			try {
				String strContentEncoding = _httpURLConnection.getHeaderField("Content-Encoding");
				if (!Helpers.isEmpty(strContentEncoding) && strContentEncoding.equalsIgnoreCase("gzip")) {
					oStream = new GZIPInputStream(oStream);
				}
			} catch (Throwable ex) {
				Debug.ex(ex, false);
			}
		}
		return oStream;
	}
	private boolean readResponse() {
		boolean bSucceeded = false;
		if (_httpURLConnection != null && !_readResponseCalled) {
			_readResponseCalled = true;
			InputStream stream = null;
			try {
				int nContentLength = _httpURLConnection.getContentLength();
				Debug.log(Debug.INFO, "Response content-length: " + nContentLength);
				// A content length of -1 (unknown) still reads the stream; only an explicit 0
				// skips it and counts as success, with _response left null.
				if (nContentLength != 0) {
					stream = openInputStream();
					if (stream != null) {
						// allocate the read buffer based on the content length
						ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
						// Lengths up to 512, including -1, get 1024 bytes; larger ones get twice
						// the length capped at 8192, so 1000 gives 2000 and 5000 gives 8192. The
						// size only sets the chunk, and the loop runs to end of stream.
						byte[] buffer = new byte[(nContentLength <= 512 ? 1024 : Math.min(8192, nContentLength * 2))];
						while (true) {
							int nBytes = stream.read(buffer, 0, buffer.length);
							// _response is assigned only at end of stream, so an exception
							// mid-read leaves it null and bSucceeded false.
							if (nBytes < 0) {
								Debug.log(Debug.INFO, "Response bytes read: " + bufferStream.size());
								_response = bufferStream.toByteArray();
								break;
							}
							bufferStream.write(buffer, 0, nBytes);
						}
						bSucceeded = true;
					}
				} else {
					bSucceeded = true;
				}
			} catch (Throwable ex) {
				Debug.ex(ex, false);
			} finally {
				try {
					if (stream != null) {
						stream.close();
						stream = null;
					}
				} catch (Throwable ex) {
					Debug.ex(ex, false);
				}
			}
		}
		return bSucceeded;
	}
	/**
	 * Only https URLs get the browser-compatible hostname verifier from Apache HttpClient; other
	 * protocols are left untouched.
	 */
	public static void configureForSSL(URL url, HttpURLConnection httpURLConnection) {
		if (url.getProtocol().equalsIgnoreCase("https")) {
			HttpsURLConnection oHttpsURLConnection = (HttpsURLConnection) httpURLConnection;
			oHttpsURLConnection.setHostnameVerifier(new BrowserCompatHostnameVerifier());
		}
	}
}
