/*
 * Downloads a JSON document for a defined route and reports the result to DefinedRouteStore.
 * onPreProcess sets the URL, and onProcessResponse parses the body only for a successful response.
 * onComplete or onAbort then reports the route as loaded or failed. The callback must be a
 * DefinedRouteItem, because both handlers cast it.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

public class JsonResponseJob extends HttpJob
{
	public JsonResponseJob(String url, RouteLoadCallback callback)
	{
		// Save off details.
		m_url		= url;
		m_callback	= callback;
	}

	@Override
	public boolean checkResponse(int status_code, int data_size)
	{
		// A response counts only with status 200 and a non-empty body.
		return ((200 == status_code) && (0 != data_size));
	}
	
	@Override
	public int getRetryInterval(int retry_count)
	{
		// -1 is returned for every retry count.
		return -1;
	}
	
	@Override
	public void onAbort()
	{
		super.onAbort();
		
		DefinedRouteItem item = (DefinedRouteItem)m_callback;
		DefinedRouteStore.notifyLoadFailed(item.holder, item.definedRoute, m_url);
	}
	
	@Override
	public void onComplete()
	{
		super.onComplete();

		DefinedRouteItem item = (DefinedRouteItem)m_callback;
		// The route is reported loaded only if the body was parsed into a primitive. A failed or
		// unparsed response reports failure with the URL.
		if (null != m_response)
		{
			DefinedRouteStore.notifyLoaded(item.holder, item.definedRoute, m_response);
		}
		else
		{
			DefinedRouteStore.notifyLoadFailed(item.holder, item.definedRoute, m_url);
		}
	}
	
	@Override
	public void onPreProcess()
	{
		// Set our URL.
		_httpConnection.setUrl(m_url);
	}
	
	@Override
	public void onProcessResponse()
	{
		if (!isSucceeded())
		{
			return;
		}

		m_response = JsonSerializer.toPrimitive(_httpConnection.getResponseDataString());
	}

	public RouteLoadCallback m_callback;
	public String m_url;
	public GPrimitive m_response;
}
