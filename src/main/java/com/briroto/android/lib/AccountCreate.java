/*
 * Builds the POST request that asks the auth server to create an account and reports the outcome
 * to a GAccountListener. The constructor that is used decides the request's form: no extra data, a
 * JSON profile sent as the body with its "type" in the URL, or key id, data and secret sent as URL
 * parameters. The nested parser collects result, id, password, time and error fields from the
 * response. process() then calls accountCreated with the parsed credentials, or calls
 * failedToCreate with logout set to true, error code 4 and a ServerError whose code depends on the
 * server's error string.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

class AccountCreate extends ApiEndpointBasic {
    ////////////////////////////////////////////////////////////////////////////////

    public AccountCreate(GBrirotoPrivate briroto, GAccountListener listener) {
        init(briroto, listener);
    }

    public AccountCreate(GBrirotoPrivate briroto, GAccountListener listener, GPrimitive profile) {
        init(briroto, listener);
        
        _profile = profile;
    }

    /**
     * Used for imported key material; each non-null value becomes its own URL parameter.
     */
    public AccountCreate(GBrirotoPrivate briroto, GAccountListener listener, String keyId, String data, String secret) {
        init(briroto, listener);
        
        _keyId = keyId;
        _data  = data;
        _secret = secret;
    }

    private void init(GBrirotoPrivate briroto, GAccountListener listener) {
        _listener = listener;

        _apiKey = briroto.getApiKey();

        _parser = new ResponseParser();
        _handler = _parser;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GApiEndpoint Impl

    @Override
    public boolean url(StringBuilder url) {
        url.append("account/create?api_key=");
        url.append(Helpers.urlEncode(_apiKey));
        // Parameters are added only when set, so with the bare constructor the URL carries just
        // the API key.
        if (_keyId != null) {
            url.append("&key_id=");
            url.append(Helpers.urlEncode(_keyId));
        }
        if (_data != null) {
            url.append("&data=");
            url.append(Helpers.urlEncode(_data));
        }
        if (_secret != null) {
            url.append("&secret=");
            url.append(Helpers.urlEncode(_secret));
        }
        if (_profile != null) {
            // Only the profile's "type" goes into the URL; the rest of the profile travels in the
            // POST body.
            String type = _profile.getString(Helpers.staticString("type"));
            if (type != null) {
                url.append("&type=");
                url.append(Helpers.urlEncode(type));
            }
        }
        return true;
    }

    @Override
    public int methodType() {
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public boolean userAgent() {
        return true;
    }

    @Override
    public String post() {
        // The body is serialized once and cached for retries.
        if (!Helpers.isEmpty(_post)) {
            return _post;
        }

        // With no profile, nothing is serialized and the cached value, which is still unset, is
        // returned.
        if (_profile == null) {
            return _post;
        }

        _post = JsonSerializer.toString(_profile);
        return _post;
    }

    @Override
    public boolean process() {
        // Success needs all three: result "ok" and a non-empty id and password. An "ok" response
        // without a password falls through to the error mapping below.
        if (_parser._result.equals("ok") && !Helpers.isEmpty(_parser._username) && !Helpers.isEmpty(_parser._password)) {
            _listener.accountCreated(_parser._username, _parser._password);
            return true;
        }

        // Error strings map to ServerError codes as follows: "access_denied" gives 3,
        // "invalid_argument" or "serialization_error" gives 2, "link_failed" or
        // "required_argument" gives 4, and "disabled" gives 9. Each failure passes logout as true,
        // so AccountManager forwards it instead of retrying.
        if (_parser._error.equals("access_denied")) {
            _listener.failedToCreate(true, 4, new ServerError(3, _parser._error, _parser._errorDetail));
            return false;
        }

        if (_parser._error.equals("invalid_argument") || _parser._error.equals("serialization_error")) {
            _listener.failedToCreate(true, 4, new ServerError(2, _parser._error, _parser._errorDetail));
            return false;
        }

        if (_parser._error.equals("link_failed") || _parser._error.equals("required_argument")) {
            _listener.failedToCreate(true, 4, new ServerError(4, _parser._error, _parser._errorDetail));
            return false;
        }

        if (_parser._error.equals("disabled")) {
            _listener.failedToCreate(true, 4, new ServerError(9, _parser._error, _parser._errorDetail));
            return false;
        }

        // Any error string not matched above, including an empty one, gives code 1.
        _listener.failedToCreate(true, 4, new ServerError(1, _parser._error, _parser._errorDetail));
        return false;
    }

    @Override
    public void cancel() {
        // A fresh parser replaces the old one, so a retried request starts with empty username and
        // password instead of values from a partial parse.
        _parser = new ResponseParser();
        _handler = _parser;
    }

    ////////////////////////////////////////////////////////////////////////////////

    protected static class ResponseParser extends ApiEndpointHandler {
        public String _username;
        public String _password;

        public ResponseParser() {
            // Pre-populate with empty strings so we can avoid
            // some unnecessary checks for null.
            _username = Helpers.emptyString();
            _password = Helpers.emptyString();
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive value) {
            // The server returns the new account's username under the key "id".
            if (_jsonKey.equals("result")) {
                _result = value.ownString(true);
            } else if (_jsonKey.equals("id")) {
                _username = value.ownString(true);
            } else if (_jsonKey.equals("password")) {
                _password = value.ownString(true);
            } else if (_jsonKey.equals("time")) {
                _time = value.getLong();
            } else if (_jsonKey.equals("error")) {
                _error = value.ownString(true);
            } else if (_jsonKey.equals("error_detail")) {
                _errorDetail = value.ownString(true);
            }

            return true;
        }

        @Override
        public boolean endObject(int depth) {
            // Depth 1 is the top-level response object; popping there hands the rest of the stream
            // back to the handler below on the stack.
            if (1 == depth) {
                _handlerStack.popHandler();
            }

            return true;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    protected GAccountListener  _listener;

    protected String            _apiKey;
    protected GPrimitive        _profile;
    private String              _keyId;
    private String              _data;
    private String              _secret;

    protected ResponseParser    _parser;
    private String              _post;
}
