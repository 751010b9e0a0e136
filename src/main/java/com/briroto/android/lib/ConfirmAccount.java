/*
 * Confirms a linked account of a given type by posting the profile as JSON to
 * users/self/linked_accounts/<type>/confirm. The reply is parsed by the shared ApiResponseParser.
 * process() reports the outcome through the event sink as event 19: status 1 passes the profile,
 * and status 2 passes a ServerError.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GServerError;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class ConfirmAccount extends ApiEndpointBasic
{
	public ConfirmAccount(GBrirotoPrivate briroto, GEventSink sync, String type, GPrimitive profile)
	{
		_briroto = briroto;
		_sync = sync;
		_type = type;
		_profile = profile;
		_parser = new ApiResponseParser();
		_handler = _parser;
	}
	
	//	GApiEndpoint Implementation
	
	@Override
	public boolean url(StringBuilder sb)
	{
		sb.append("users/self/linked_accounts/");
		sb.append(Helpers.urlEncode(_type));
		sb.append("/confirm");

		return false;
	}
	
	@Override
	public int methodType()
	{
		// POST
		return BaseApiRequest.METHOD_POST;
	}
	
	@Override
    public String post() {
		// The serialized body is cached, so repeated post() calls return the same string. A null
		// or empty cache is rebuilt, and cancel() does not clear it.
		if (!Helpers.isEmpty(_post)) {
            return _post;
        }
		_post = JsonSerializer.toString(_profile);
        return _post;
    }
	
	@Override
	public boolean process()
	{
		boolean success = true;

		if (_parser.result.equals("ok")) {
            _sync.eventsOccurred(_briroto, 19, 1, _profile);
        } else {
            GServerError serverError;
            // Only "invalid_argument" maps to error kind 2; every other error becomes kind 1. Both
            // kinds carry the profile that was sent.
            if (_parser.error.equals("invalid_argument")) {
                serverError = new ServerError(2, _parser.error, _parser.errorDetail, _profile);
            } else {
                serverError = new ServerError(1, _parser.error, _parser.errorDetail, _profile);
            }
            _sync.eventsOccurred(_briroto, 19, 2, serverError);
            success = false;
        }

		return success;
	}
	
	@Override
	public void cancel()
	{
		// Reset our response parser.
		_parser = new ApiResponseParser();
		// The new parser must also become _handler, so the next response is parsed into the object
		// that process() reads.
		_handler = _parser;
	}
	
	//	Properties
	
	protected GBrirotoPrivate _briroto;
	protected GEventSink	  _sync;
	protected String		  _type;
	protected GPrimitive		  _profile;
	protected ApiResponseParser _parser;
	protected String _post;
}
