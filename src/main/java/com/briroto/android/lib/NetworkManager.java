package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

/* package */ class NetworkManager
		implements GNetworkManagerPrivate
{
	public NetworkManager()
	{
		_commonSink = new CommonSink(Helpers.staticString("NetworkManager"));
	}

	public boolean isInitialDataReceived()
	{
		return _initialDataReceived;
	}

	public boolean isNetworkError()
	{
		return (_failuresCount > 3);
	}

	public boolean issueHttpRequest(GPrimitive info)
	{
		// Default
		boolean requestQueued = false;

		// Ensure have a briroto instance and basic data
		if ( (_briroto != null) && (info != null) && (2 == info.type()) && (info.hasKey(Helpers.staticString("url"))) )
		{
			// Create a job with the relevant information
			HttpRequestJob job = new HttpRequestJob(_briroto, info);
			_briroto.getJobQueue().addJob(job);
			requestQueued = true;
		}

		// Report result
		return requestQueued;
	}

	public void start(GBrirotoPrivate briroto)
	{
		// Set internal data
		_briroto = briroto;
	}

	public void stop()
	{
		// Remove all listeners
		_commonSink.removeAllListeners();

		// Release members
		_briroto = null;
	}

	public void requestCompleted(boolean success)
	{
		// Only need to check for success or failure if have a manager
		if (_briroto != null)
		{
			// Clear flag
			boolean notify = false;

			// Update failures count as necessary
			if (success == false)
			{
				// Need to notify if just now hit limit
				_failuresCount++;
				if (_failuresCount == 4)
					notify = true;
			}
			else
			{
				// Notify if recovering after failures, recovery indicates we have
				// finally made some initial contact with the outside world and we
				// can start making use of our connection allowances
				_initialDataReceived = true;
				notify = (_failuresCount > 3);
				_failuresCount = 0;
			}

			// Time to notify?
			if (notify)
			{
				// Broadcast changes to everyone
				eventsOccurred(_briroto, 5, (success) ? 2 : 1, null);

				// Log it
				_briroto.getDiagnosticsManager().logEvent(Helpers.staticString("network"), Helpers.staticString("state"), (success) ? Helpers.staticString("recovered") : Helpers.staticString("failing"));
			}
		}
	}

	public boolean addListener(GEventListener listener)
	{
		return _commonSink.addListener(listener);
	}

	public boolean removeListener(GEventListener listener)
	{
		return _commonSink.removeListener(listener);
	}

	public GArray<GEventListener> getListeners()
	{
		return _commonSink.getListeners();
	}

	public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
	{
		_commonSink.eventsOccurred(Helpers.wrapThis((GNetworkManager)this), briroto, type, code, extra);
	}

	public boolean hasContext(long key)
	{
		return _commonSink.hasContext(key);
	}

	public void associateContext(long key, Object context)
	{
		_commonSink.associateContext(key, context);
	}

	public Object getContext(long key)
	{
		return _commonSink.getContext(key);
	}

	public void clearContext(long key)
	{
		_commonSink.clearContext(key);
	}

	public Enumeration<Long> getContextKeys()
	{
		return _commonSink.getContextKeys();
	}

	public void deriveContext(GEventSink parent)
	{
		_commonSink.deriveContext(parent);
	}

	private static class HttpRequestJob
		extends HttpJob
	{
		public HttpRequestJob(GBrirotoPrivate briroto, GPrimitive info)
		{
			// Save off all members
			_briroto = briroto;
			_request = info;
		}

		public void onPreProcess()
		{
			// Grab relevant data
			_httpConnection.setUrl(_request.getString(Helpers.staticString("url")));

			// Apply HTTP method if relevant
			GPrimitive method = _request.get(Helpers.staticString("method"));
			if (method != null)
				_httpConnection.setRequestMethod((int)method.getLong());

			// Apply headers if relevant
			GPrimitive headers = _request.get(Helpers.staticString("headers"));
			if ( (headers != null) && (2 == headers.type()) )
			{
				// Apply each header key-value pair in list
				Enumeration<String> keys = headers.getKeys();
				while (keys.hasMoreElements())
				{
					// Grab key and value
					String key = keys.nextElement();
					String value = headers.getString(key);

					// Apply on connection
					_httpConnection.setRequestHeader(key, value);
				}
			}

			// Apply body if relevant
			String body = null;
			GPrimitive data = _request.get(Helpers.staticString("body"));
			if (data != null)
			{
				// Detect type
				switch (data.type())
				{
				case 32:
					body = data.getString();
					break;
				case 1:
				case 2:
					body = JsonSerializer.toString(data);
					break;
				}

				// Have string, set on connection
				if (Helpers.isEmpty(body) == false)
					_httpConnection.setRequestData(body);
			}

			// Log request
			if (Debug.getLevel() <= 2)
			{
				// Serialize and print
				String output = JsonSerializer.toString(withoutHeaders(_request));
				Debug.dumpPackets(output);
			}
		}

		public void onProcessResponse()
		{
			// By default we succeeded
			_success = true;

			// Create response object
			_response = new Primitive(2);
			_response.put(Helpers.staticString("request"), _request);
			_response.put(Helpers.staticString("code"), _responseCode);

			// Check if response code is valid
			int criterion = (int)_request.getLong(Helpers.staticString("criterion"));
			if ( (criterion & 1) != 0 )
			{
				// Only make sure we have a response code and nothing else
				_success = (_responseCode > 0);
			}
			else if ( (criterion & 2) != 0 )
			{
				// Specifically check that response code is in the 200+x range
				_success = ( (_responseCode >= 200) && (_responseCode < 300) );
			}

			// Code passed, any validation beyond code check?
			if (_success == false)
			{
				_response.put(Helpers.staticString("reason"), Helpers.staticString("invalid_code"));
			}
			else
			{
				// Get body, and create an object
				if ( (criterion & 0x20) != 0 )
				{
					// Assume failure
					_success = false;

					// Parse if present
					String body = _httpConnection.getResponseDataString();
					if (body != null)
					{
						// Parse body
						GPrimitive obj = JsonSerializer.toPrimitive(body);
						if (obj != null)
						{
							// Parsed
							_success = true;
							_response.put(Helpers.staticString("body"), obj);
						}
					}
				}
				else if ( (criterion & 0x10) != 0 )
				{
					// Assume failure
					_success = false;

					// String comes back as is
					String body = _httpConnection.getResponseDataString();
					if (body != null)
					{
						// Valid
						_success = true;
						_response.put(Helpers.staticString("body"), body);
					}
				}

				// Did we self-disqualify?
				if (_success == false)
				{
					// Add relevant information to the reason
					_response.put(Helpers.staticString("reason"), Helpers.staticString("invalid_body"));
				}
				else
				{
					// Log the response
					if (Debug.getLevel() <= 2)
					{
						// Serialize and print, keeping request headers out of the log
						GPrimitive loggable = withoutHeaders(_response);
						loggable.put(Helpers.staticString("request"), withoutHeaders(_request));
						String output = JsonSerializer.toString(loggable);
						Debug.dumpPackets(output);
					}
				}
			}
		}

		public boolean checkResponse(int status, int length)
		{
			// Allow any status code for now - let higher level oversee codes.
			return true;
		}

		public void onComplete()
		{
			super.onComplete();

			// Only act if part of a valid briroto still
			if (_briroto.isStarted())
			{
				// Failed?
				if (_success == false)
				{
					// Should we try again?
					int retries = (int)_request.getLong(Helpers.staticString("retries"));
					if ( (-1 == retries) || (retries >= _failures) )
					{
						// Return, will get called again.
						return;
					}

					// Out of retries, give up and report the failure
					abort();
				}

				// Ready to report, add core result data
				_response.put(Helpers.staticString("success"), _success);

				// Now broadcast the result
				GNetworkManager manager = _briroto.getNetworkManager();
				manager.eventsOccurred(_briroto, 5, 64, _response);
			}
		}

		private static GPrimitive withoutHeaders(GPrimitive source)
		{
			// Shallow copy that drops the headers (they may carry credentials)
			GPrimitive copy = new Primitive(2);
			Enumeration<String> keys = source.getKeys();
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				if (!key.equals(Helpers.staticString("headers")))
					copy.put(key, source.get(key));
			}
			return copy;
		}

		private GBrirotoPrivate _briroto;
		private GPrimitive _request;
		private GPrimitive _response;
	}

	private CommonSink _commonSink;
	private GBrirotoPrivate _briroto;
	private boolean _initialDataReceived = false;
	private int _failuresCount = 0;
}
