/*
 * Builds a POST command that sends the given payload as JSON to the users/self/consent path.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

public class ConsentRequest extends JsonCommand
{
	public ConsentRequest(HandoffSink listener, GPrimitive payload)
	{
		// Initialize the member variables.
		this.listener = listener;
		_payload = payload;
	}

	@Override
	public int methodType()
	{
		return METHOD_POST;
	}

	@Override
	public String post()
	{
		// Only a reference to the payload is kept, and it is serialized when post() runs, so
		// changes made after construction are sent.
		return JsonSerializer.toString(_payload);
	}

	@Override
	public boolean url(StringBuilder builder)
	{
		builder.append("users/self/consent");

		return false;
	}

	public GPrimitive _payload;
}
