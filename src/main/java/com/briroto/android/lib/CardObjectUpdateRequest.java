/*
 * Builds a PUT command that sends a caller-supplied payload as JSON to one object inside one card.
 * The path takes the card id, then the object id, and always ends with the activity=true query
 * parameter.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

public class CardObjectUpdateRequest extends JsonCommand
{
	public CardObjectUpdateRequest(HandoffSink listener, GCardPrivate card, GCardObjectPrivate cardObject, GPrimitive payload)
	{
		// Initialize the member variables.
		this.listener = listener;
		_card = card;
		_object = cardObject;
		_payload = payload;
	}

	@Override
	public int methodType()
	{
		return METHOD_PUT;
	}

	@Override
	public String post()
	{
		return JsonSerializer.toString(_payload);
	}

	@Override

	public boolean url(StringBuilder builder)
	{
		// For example, card id c1 and object id o2 give cards/c1/objects/o2?activity=true. Neither
		// id is URL-encoded here.
		builder.append("cards/");
		builder.append(_card.getId());
		builder.append("/objects/");
		builder.append(_object.getId());
		builder.append("?activity=true");

		return true;
	}

	public GCardObjectPrivate _object;
	public GCardPrivate _card;
	public GPrimitive _payload;
}
