/*
 * Builds a POST that asks the server to refresh the address of one linked account. The account id
 * goes in the path, and the address goes in the JSON body. process reports the outcome to the
 * listener, if there is one: on success it dispatches the response and parsed results, and on
 * failure it sends the error detail.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class LinkedAccountRefreshRequest extends JsonCommand
{
	public LinkedAccountRefreshRequest(HandoffSink listener, String accountId, String address)
	{
		// Initialize the member variables.
		this.listener = listener;
		_accountId = accountId;
		_address = address;
	}

	@Override
	public int methodType()
	{
		return METHOD_POST;
	}

	@Override
	public String post()
	{
		GPrimitive payload = new Primitive(2);
		// The address is the only body field.
		payload.put(Helpers.staticString("address"), _address);
		return JsonSerializer.toString(payload);
	}

	@Override
	public boolean process()
	{
		// Any result other than ok takes the failure path and makes process return false.
		if (response.result.equals("ok"))
		{
			// Send off a refresh event.
			if (listener != null)
			{
				GPrimitive config = responseParser.getResponsePrimitive();
				GPrimitive results = responseParser.parseResponse();
				listener.dispatch(Helpers.wrapThis(this), config, results);
			}
			return true;
		}

		// Send off a failure event.
		if(listener != null)
		{
			// The response is parsed on the failure path as well, and its return value is
			// discarded.
			responseParser.parseResponse();
			String error = Helpers.safeStr(response.errorDetail);
			listener.send(error);
		}
		return false;
	}

	@Override
	public boolean url(StringBuilder builder)
	{
		builder.append("users/self/linked_accounts/");
		// Unlike the address, the account id is URL-encoded because it becomes a path segment.
		builder.append(Helpers.urlEncode(_accountId));
		builder.append("/refresh_address");

		return false;
	}

	public String _accountId, _address;
}
