/*
 * Fetches server settings from config/ and applies the ones that came back to the stored
 * configuration. The parser reads "result" at the top level (context 1) and the settings inside
 * the nested object (context 2). It hands the invite_urls array to a pushed deserializer and
 * builds a URL-keyed map when that object closes. process() applies the values, stamps the label
 * and saves only if something changed.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

/**
 *  Server configuration properties abstraction class.
 */
class ConfigEndpoint extends ApiEndpointBasic
{
	public ConfigEndpoint(GBrirotoPrivate briroto, String label)
	{
		_briroto = briroto;
		_config = (GConfigPrivate)briroto.getConfig();
		_label = label;
		_parser = new ResponseParser();
		// Both fields must point at the same parser, because input arrives through _handler and
		// process() reads from _parser.
		_handler = _parser;
	}
	
	//	GApiEndpoint Implementation
	
	@Override
	public boolean url(StringBuilder sb)
	{
		sb.append("config/");
		return false;
	}
	
	@Override
	public boolean process()
	{
		boolean success = true;
		
		if (_parser._result.equals("ok")) {
			boolean changed = false;
			
			// Zero means "not sent", because the fields start at 0, so a server value of 0 is
			// never applied. The int cast truncates: 4294967297 becomes 1.
			if (0 != _parser._maxTicketDuration) {
                _config.setMaximumTicketDuration((int)_parser._maxTicketDuration);
				changed = true;
            }
			
			if (0 != _parser._postRatePeriod) {
                _config.setPostRatePeriod((int)_parser._postRatePeriod);
				changed = true;
            }
			
			if (0 != _parser._maxNameLength) {
                _config.setMaximumNicknameLength((int)_parser._maxNameLength);
                changed = true;
            }
			
			// If the reply has no logging_url, the default from Helpers.emptyString() is compared
			// here. It can then replace the stored log URL.
			if (!Helpers.safeEquals(_parser._loggingUrl, _config.getLogUrl())) {
                _config.setLogUrl(_parser._loggingUrl);
				changed = true;
            }
			
			// Any received invite_urls list marks the config as changed, even when it matches the
			// stored servers.
			if (null != _parser._inviteUrls) {
                _config.setSupportedServers(_parser._inviteUrls);
				changed = true;
            }
			
			// The label is updated and the config saved only when at least one value was applied;
			// otherwise both keep their old state.
			if (changed) {
                _config.setConfigLabel(_label);
                _config.save();
            }
        } else {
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
		public ResponseParser()
		{
			// Nothing to do
		}
		
		public boolean startPair(int context, String name)
		{
			_jsonKey = name;
			
			// The key is recorded at every level. Only inside the settings object does invite_urls
			// push a deserializer, which then takes over parsing of that array value.
			switch (context) {
				case 2:
					if (_jsonKey.equals("invite_urls")) {
                        _inviteUrlDeserializer = new JsonSerializer.Deserializer(_handlerStack, context);
						_handlerStack.pushHandler(_inviteUrlDeserializer);
                    }
					break;
			}
			
			return true;
		}
		
		public boolean primitive(int context, GJsonPrimitive value)
		{
			// "result" is read only at the top level. Settings and error fields are read only in
			// the nested object, so top-level error keys are ignored.
			switch (context) {
				case 1:
					if (_jsonKey.equals("result")) {
						_result = value.ownString(true);
					}
					break;
				
				case 2:
					if (_jsonKey.equals("max_ticket_duration")) {
						_maxTicketDuration = value.getLong();
                    } else if (_jsonKey.equals("post_rate_period")) {
                        _postRatePeriod = value.getLong();
                    } else if (_jsonKey.equals("max_name_length")) {
                        _maxNameLength = value.getLong();
                    } else if (_jsonKey.equals("logging_url")) {
                        _loggingUrl = value.ownString(true);
                    } else if (_jsonKey.equals("time")) {
                        _time = value.getLong();
                    } else if (_jsonKey.equals("error")) {
                        _error = value.ownString(true);
                    } else if (_jsonKey.equals("error_detail")) {
                        _errorDetail = value.ownString(true);
                    }
					break;
			}
			
			// Always keep parsing.
			return true;
		}
		
		public boolean endObject(int context)
		{
			switch (context) {
				case 1:
				{
					// The end of the outermost object removes this handler from the stack.
					_handlerStack.popHandler();
					break;
				}
				
				case 2:
				{
					if (null != _inviteUrlDeserializer) {
                        // Map primitive keyed by invite URL
                        _inviteUrls = new Primitive(2);
                        GPrimitive tempInviteUrls = _inviteUrlDeserializer.getRoot();
                        int numInviteUrls = tempInviteUrls.size();
						for (int ii = 0; ii < numInviteUrls; ++ii) {
                            String inviteUrl = tempInviteUrls.getString(ii);
							_inviteUrls.put(inviteUrl, 0L);
                        }
                    }
					break;
				}
			}
			
			return true;
		}

		//	Properties
		
		private JsonSerializer.Deserializer _inviteUrlDeserializer;
		public long _maxTicketDuration = 0;
		public long _postRatePeriod = 0;
		public long _maxNameLength = 0;
		/**
		 * The default is an empty string rather than null, so the comparison in process() always
		 * has a string on this side.
		 */
		public String _loggingUrl = Helpers.emptyString();
		public GPrimitive _inviteUrls;
	}
	
	//	Properties
	
	private GBrirotoPrivate _briroto;
	private GConfigPrivate  _config;
	private String			_label;
	private ResponseParser	_parser;
}
