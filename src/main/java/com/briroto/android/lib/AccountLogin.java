/*
 * Builds the POST login request for a username and password and turns the reply into a
 * GAccountListener callback. The URL carries the API key, credentials, device id from config and,
 * when one is stored, the viewer token. The nested parser reads the access token, its lifetime and
 * the config label. It also copies a nested "logging" object into a GPrimitive through a pushed
 * Deserializer. On success process() reports the token with an expiry time, requests a fresh
 * config when the label has changed, and applies the file and debug log levels. On failure it
 * reports error code 32 with a ServerError coded by the error string.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

class AccountLogin extends ApiEndpointBasic {
    ////////////////////////////////////////////////////////////////////////////////

    public AccountLogin(GBrirotoPrivate briroto, String username, String password, GAccountListener listener) {
        _briroto = briroto;
        _config = (GConfigPrivate)briroto.getConfig();
        _listener = listener;

        _apiKey = briroto.getApiKey();
        _username = username;
        _password = password;
        // The viewer token and device id are read from config once, when the request is built.
        _viewer = _config.getViewerToken();
        _deviceId = _config.getDeviceId();

        _parser = new ResponseParser();
        _handler = _parser;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GApiEndpoint Impl

    @Override
    public boolean url(StringBuilder url) {
        url.append("account/login?api_key=");
        url.append(Helpers.urlEncode(_apiKey));
        url.append("&id=");
        url.append(Helpers.urlEncode(_username));
        url.append("&password=");
        url.append(Helpers.urlEncode(_password));
        url.append("&device=");
        url.append(Helpers.urlEncode(_deviceId));
        if (!Helpers.isEmpty(_viewer)) {
            // Pass along the viewer token when one is present.
            url.append("&viewer=");
            url.append(Helpers.urlEncode(_viewer));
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
    public boolean process() {
        if (_parser._result.equals("ok") && !Helpers.isEmpty(_parser._accessToken)) {
            // expires_in is multiplied by 1000 while parsing, and 60000 more is taken off here.
            // For example, expires_in 3600 becomes 3,600,000, so validThrough is the current time
            // plus 3,540,000.
            long validThrough = (_briroto.getTime() + _parser._expiresIn - 60000L);
            _listener.loggedIn(_parser._accessToken, validThrough);

            // Request the config when its label has changed
            String prevConfigLabel = _config.getConfigLabel();
            // A ConfigEndpoint is queued only when the returned label differs from the stored one.
            // If the response had no "config" key, the label compared is the parser's empty
            // default.
            if (!Helpers.safeEquals(prevConfigLabel, _parser._configLabel)) {
                _briroto.getServerPost().invokeEndpoint(new ConfigEndpoint(_briroto, _parser._configLabel), true);
            }

            // A log level is changed only if the response's "logging" object held that key as a
            // string. Otherwise the current level stays.
            if (_parser._fileLogTag != null) {
                _config.setFileLevel(_parser._fileLogTag);
            }
            if (_parser._debugLogTag != null) {
                _config.setDebugLevel(_parser._debugLogTag);
            }

            return true;
        }

        // "access_denied" maps to ServerError code 3, "disabled" to 9, and anything else to 1.
        // Every failure uses listener error code 32.
        if (_parser._error.equals("access_denied")) {
            _listener.failedToLogin(32, new ServerError(3, _parser._error, _parser._errorDetail));
        } else if (_parser._error.equals("disabled")) {
            _listener.failedToLogin(32, new ServerError(9, _parser._error, _parser._errorDetail));
        } else {
            _listener.failedToLogin(32, new ServerError(1, _parser._error, _parser._errorDetail));
        }

        return false;
    }

    @Override
    public void cancel() {
        // A fresh parser replaces the old one, so a retried request does not see a token or log
        // tags from an earlier partial parse.
        _parser = new ResponseParser();
        _handler = _parser;
    }

    ////////////////////////////////////////////////////////////////////////////////

    private static class ResponseParser extends ApiEndpointHandler {

        /**
         * The fields are preset so that process() can call equals and isEmpty without null checks.
         * The log tags stay null, which means "not present".
         */
        public ResponseParser() {
            // Pre-populate with empty strings so we can avoid
            // some unnecessary checks for null.
            _accessToken = Helpers.emptyString();
            _expiresIn = 0;
            _configLabel = Helpers.emptyString();
        }

        @Override
        public boolean startPair(int depth, String name) {
            _jsonKey = name;

            // Only a "logging" key directly inside the top-level object (depth 2) gets a
            // Deserializer. The pushed handler then builds that whole value as a GPrimitive.
            if ((depth == 2) && _jsonKey.equals("logging")) {
                _loggingDeserializer = new JsonSerializer.Deserializer(_handlerStack, depth);
                _handlerStack.pushHandler(_loggingDeserializer);
            }
            return true;
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive value) {
            if (_jsonKey.equals("result")) {
                _result = value.ownString(true);
            } else if (_jsonKey.equals("access_token")) {
                _accessToken = value.ownString(true);
            } else if (_jsonKey.equals("expires_in")) {
                // The value is scaled by 1000 here, so _expiresIn is in the same units as the
                // 60000 subtracted in process().
                _expiresIn = value.getLong() * 1000;
            } else if (_jsonKey.equals("error")) {
                _error = value.ownString(true);
            } else if (_jsonKey.equals("error_detail")) {
                _errorDetail = value.ownString(true);
            } else if (_jsonKey.equals("time")) {
                _time = value.getLong();
            } else if (_jsonKey.equals("config")) {
                _configLabel = value.ownString(true);
            }

            return true;
        }

        @Override
        public boolean endObject(int depth) {
            // At depth 2 the logging object has ended. Its collected root is read only if it is a
            // JSON object, and the deserializer is then dropped so a later depth-2 object is not
            // read again.
            if (1 == depth) {
                _handlerStack.popHandler();
            } else if ((2 == depth) && (_loggingDeserializer != null)) {
                GPrimitive root = _loggingDeserializer.getRoot();
                if (root.isObject()) {
                    _fileLogTag = root.getString(Helpers.staticString("file"));
                    _debugLogTag = root.getString(Helpers.staticString("debug"));
                }
                _loggingDeserializer = null;
            }

            return true;
        }

        public String _accessToken;
        public long _expiresIn;
        public String _configLabel;
        public String _fileLogTag;
        public String _debugLogTag;
        private JsonSerializer.Deserializer _loggingDeserializer;
    }

    ////////////////////////////////////////////////////////////////////////////////

    private GBrirotoPrivate     _briroto;
    private GConfigPrivate      _config;
    private GAccountListener    _listener;

    private String              _apiKey;
    private String              _username;
    private String              _password;
    private String              _viewer;
    private String              _deviceId;

    private ResponseParser      _parser;
}
