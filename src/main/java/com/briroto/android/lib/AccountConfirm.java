/*
 * Builds the POST request that sends a profile to the account/confirm endpoint and reports the
 * outcome as events rather than through a listener. The URL carries the API key and confirmation
 * type, and the body is the profile serialized to JSON. After the response is parsed, process()
 * sends event filter 19 to the sink: code 1 with the profile on success, or code 2 with a
 * ServerError otherwise.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GServerError;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class AccountConfirm extends ApiEndpointBasic {
    ////////////////////////////////////////////////////////////////////////////////

    public AccountConfirm(GBrirotoPrivate briroto, GEventSink sync, String type, GPrimitive profile) {
        _briroto = briroto;
        _sync = sync;

        // The key is read once here, so the URL always uses the key the briroto held when this
        // request was built.
        _apiKey = briroto.getApiKey();
        _type = type;
        _profile = profile;

        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // GApiEndpoint Impl

    @Override
    public boolean url(StringBuilder url) {
        url.append("account/confirm?api_key=");
        url.append(Helpers.urlEncode(_apiKey));
        url.append("&type=");
        url.append(Helpers.urlEncode(_type));
        return true;
    }

    @Override
    public int methodType() {
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public String post() {
        // The serialized body is cached, so a retried request sends the same JSON without
        // serializing the profile again.
        if (!Helpers.isEmpty(_post)) {
            return _post;
        }

        _post = JsonSerializer.toString(_profile);
        return _post;
    }

    @Override
    public boolean process() {
        if (_parser.result.equals("ok")) {
            _sync.eventsOccurred(_briroto, 19, 1, _profile);
            return true;
        }

        // Only "invalid_argument" maps to ServerError code 2; any other error string, including an
        // unknown one, maps to 1.
        int code = _parser.error.equals("invalid_argument")
                ? 2
                : 1;

        GServerError error = new ServerError(code, _parser.error, _parser.errorDetail, _profile);
        _sync.eventsOccurred(_briroto, 19, 2, error);
        return false;
    }

    @Override
    public void cancel() {
        // A fresh parser replaces the old one, so process() never reads fields left over from an
        // interrupted parse.
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Member Vars

    protected GBrirotoPrivate   _briroto;
    protected GEventSink        _sync;

    protected String            _apiKey;
    protected String            _type;
    protected GPrimitive        _profile;
    protected ApiResponseParser _parser;
    protected String            _post;
}
