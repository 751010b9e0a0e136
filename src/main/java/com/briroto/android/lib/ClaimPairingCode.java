/*
 * Confirms a pairing code by posting to account/pairing/<code>/confirm. A private handler reads
 * the JSON reply and stores result, time, error and error detail. process() then reports success
 * or failure to the pairing manager. cancel() swaps in a fresh parser, so fields from a partial
 * parse do not leak into a retry.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

class ClaimPairingCode extends ApiEndpointBasic
{
	public ClaimPairingCode(GPairingManagerPrivate pairingManager, String pairingCode)
	{
		_pairingManager = pairingManager;
		_pairingCode = pairingCode;
		_parser = new ResponseParser();
		// _handler must point at the same object as _parser. The base class feeds the parser
		// through _handler, while process() reads the results from _parser.
		_handler = _parser;
	}
	
	//	GApiEndpoint Implementation
	
	@Override
	public boolean url(StringBuilder sb)
	{
		sb.append("account/pairing/");
		// The code is URL-encoded, so characters such as '/' or spaces cannot break the path
		// segments.
		sb.append(Helpers.urlEncode(_pairingCode));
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
	public boolean process()
	{
		boolean success = true;
		
		// Only the exact string "ok" counts as success; any other result takes the failure branch.
		if (_parser._result.equals("ok")) {
            _pairingManager.pairingSucceeded(_pairingCode);
        } else {
			// The failure carries kind 1, the server's error and detail, and the pairing code, so
			// the manager can tell which claim failed.
			ServerError error = new ServerError(1, _parser._error, _parser._errorDetail, _pairingCode);
            _pairingManager.pairingFailed(error);
			success = false;
        }
		
		return success;
	}
	
	@Override
	public void cancel()
	{
		// Reset our response parser.
		_parser = new ResponseParser();
		_handler = _parser;
	}
	
	//	Private Class Definitions
	
	private static class ResponseParser extends ApiEndpointHandler
	{
		public long   _expireTime = 0;
        public String _returnedClaimCode;
        public String _type;
		
		public ResponseParser()
		{
			// Nothing to do
		}
		
		public boolean primitive(int context, GJsonPrimitive value)
		{
			// Keys are matched at every nesting level, unlike ConfigEndpoint, which switches on
			// context.
			if (_jsonKey.equals("result")) {
				_result = value.ownString(true);
			} else if (_jsonKey.equals("time")) {
                _time = value.getLong();
            } else if (_jsonKey.equals("error")) {
                _error = value.ownString(true);
            } else if (_jsonKey.equals("error_detail")) {
                _errorDetail = value.ownString(true);
            }
			
			// Always keep parsing.
			return true;
		}
		
		public boolean endObject(int context)
		{
			// When the outermost object (context 1) ends, the handler pops itself off the stack.
			// Ends of nested objects are ignored.
			if (1 == context) {
				_handlerStack.popHandler();
			}
			
			return true;
		}
	}
	
	//	Properties
	
	private GPairingManagerPrivate _pairingManager;
    private String                 _pairingCode;
	private ResponseParser         _parser;
}
