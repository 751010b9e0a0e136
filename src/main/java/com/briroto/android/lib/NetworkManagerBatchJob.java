/*
 * Turns the batch queue's endpoints into a single HTTP request to the base URL's batch path and
 * queues it through the network manager. onProcess registers this object as a listener before
 * issuing the request. eventsOccurred then waits for the network manager's completion broadcast
 * whose request is this very object, records its success flag and unregisters. Results live in
 * fields, so each onProcess call replaces the previous request and result.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/* package */ class NetworkManagerBatchJob
	implements GEventListener
{
	public NetworkManagerBatchJob(GBrirotoPrivate briroto, BatchQueue batchQueue, String userAgent, String baseUri, String accessToken)
	{
		_briroto = briroto;
		_batchQueue = batchQueue;
		_networkManager = (GNetworkManagerPrivate)_briroto.getNetworkManager();

		_userAgent = userAgent;
		_baseUrl = baseUri;
		_accessToken = accessToken;
	}

	public void onProcess()
	{
		// Clear failure flag
		_abortHttp = false;
		// Reset before the early return, so a skipped run reads as unsuccessful.
		_success = false;

		// Re-create request
		_httpRequest = new Primitive(2);

		// Grab contents
		GVector<GApiEndpoint> endpoints = _batchQueue.getEndpoints();
		int endpointsCount = endpoints.size();
		// Nothing is sent when the queue has no endpoints or no access token is set; the request
		// object stays empty and no listener is added.
		if ( (endpointsCount == 0) || (Helpers.isEmpty(_accessToken)) )
			return;

		// Build the url
		StringBuilder url = new StringBuilder(256);
		url.append(StaticConfig.HTTPS());
		url.append(_baseUrl);
		url.append("batch");
		String urlStr = url.toString();

		// Populate the URL and method
		_httpRequest.put(Helpers.staticString("url"), urlStr);
		_httpRequest.put(Helpers.staticString("method"), HttpJob.httpMethodEnumToString(2));

		// Populate the headers
		GPrimitive headers = new Primitive(2);
		headers.put(Helpers.staticString("Content-Type"), Helpers.staticString("application/json"));
		// Starts false and is passed into getBodyBatch; it is read only afterwards, and the agent
		// header is sent only when it then reads true.
		GPrimitive includeAgent = CoreFactory.createPrimitive(false);
		String batchBody = _batchQueue.getBodyBatch(includeAgent);
		_httpRequest.put(Helpers.staticString("body"), batchBody);
		if (includeAgent.getBool())
		{
			headers.put(Helpers.staticString("X-BrirotoAgent"), _userAgent);
		}
		// Apply the authorization token if required
		String authToken = HttpJob.authorizationString(_accessToken);
		// The Authorization header is added only when a non-null string comes back.
		if (authToken != null)
			headers.put(Helpers.staticString("Authorization"), authToken);

		_httpRequest.put(Helpers.staticString("headers"), headers);

		Debug.dumpPackets(batchBody);

		// Issue request if still valid
		if (_abortHttp == false)
		{
			// Start listening for our request
			_networkManager.addListener(Helpers.wrapThis((GEventListener)this));

			// Queue request now
			_networkManager.issueHttpRequest(_httpRequest);
		}
	}

	/**
	 * The network manager broadcasts type 5 with code 64 when an HTTP job finishes, and the
	 * response carries the original request object under request. Matching by reference, not
	 * content, keeps other jobs' responses from being taken for this one. That includes an earlier
	 * batch whose _httpRequest has since been replaced.
	 */
	public void eventsOccurred(GBriroto source, int type, int code, Object extra)
	{
		// Look for network notifications
		if ( (5 == type) && ((code & 0x40) != 0))
		{
			// Assume relevant until we prove otherwise
			GPrimitive response = (GPrimitive)extra;
			GPrimitive request = response.get(Helpers.staticString("request"));

			// Confirm this is for this request
			if (request == _httpRequest)
			{
				// Process network response
				onProcessResponse(response);

				// Remove listener
				_networkManager.removeListener(Helpers.wrapThis((GEventListener)this));
			}
		}
	}

	/**
	 * Reads the success flag the HTTP job adds before broadcasting; false covers bad status codes
	 * and unparsable bodies alike.
	 */
	private void onProcessResponse(GPrimitive response)
	{
		// Check if succeeded
		_success = response.getBool(Helpers.staticString("success"));
		if (_success == false)
			Debug.log(5, "[http:batch]: failed with parsing error");
	}

	protected BatchQueue _batchQueue;
	protected boolean _abortHttp;
	protected boolean _success;
	/**
	 * The identity of this object is what ties a completion event to this job.
	 */
	GPrimitive _httpRequest;
	private GBrirotoPrivate _briroto;
	private GNetworkManagerPrivate _networkManager;
	private String _userAgent;
	private String _baseUrl;
	private String _accessToken;
}
