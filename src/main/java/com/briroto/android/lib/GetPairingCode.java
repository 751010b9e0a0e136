/*
 * Endpoint that asks the server for a pairing code using the app's API key. The ResponseParser
 * stores result, type, code, expires, time and the error fields by key and pops itself when the
 * top-level object closes. If the result is ok, process writes the code and expiry into the
 * caller's profile primitive and reports success to the pairing manager. Otherwise it builds a
 * ServerError from the error fields and reports it to both the pairing manager and the account
 * listener.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GServerError;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

/** API endpoint to request a pairing code. */
class GetPairingCode extends ApiEndpointBasic
{
    /**
     * Construct the endpoint.
     * @param briroto Main Briroto instance.
     * @param listener Parent provider listener to inform of events.
     * @param profile Template for new pairing profile.
     */
    public GetPairingCode(GBrirotoPrivate briroto,
                          GAccountListener listener,
                          GPrimitive profile)
    {
        _pairingManager = (GPairingManagerPrivate)briroto.getPairingManager();
        _listener = listener;
        _apiKey = briroto.getApiKey();
        _handler = _parser = new ResponseParser();
        _profile = profile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_GET;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean url(StringBuilder sb)
    {
        // The API key is URL-encoded before it is appended as a query parameter.
        sb.append("account/pairing?api_key=").append(Helpers.urlEncode(_apiKey));
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel()
    {
        // Reset parser once we're done with it.
        _handler = _parser = new ResponseParser();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean process()
    {
        if (_parser._result.equals("ok"))
        {
            // The profile passed to the constructor is changed in place, so the caller's object
            // gets the code and expires entries.
            _profile.put(Helpers.staticString("code"), _parser._pairingCode);
            _profile.put(Helpers.staticString("expires"), _parser._expires);
            _pairingManager.getCodeSucceeded(_parser._pairingCode);
            return true;
        }
        else
        {
            // The error and detail strings the parser collected are carried into the error, which
            // then goes to both the pairing manager and the listener.
            GServerError error = new ServerError(1, _parser._error, _parser._errorDetail);
            _pairingManager.getCodeFailed(error);
            _listener.failedToCreate(true, 4, error);
            return false;
        }
    }

    private GPairingManagerPrivate _pairingManager;
    private GAccountListener _listener;
    private ResponseParser _parser;
    private String _apiKey;
    private GPrimitive _profile;

    private static class ResponseParser extends ApiEndpointHandler
    {
        public String _type;
        public String _pairingCode;
        public long _expires;

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean primitive(int depth, GJsonPrimitive json)
        {
            // Keys are matched at any depth, so a nested field named code, error or result would
            // also overwrite these values.
            if (_jsonKey.equals("result")) { _result = json.ownString(true); }
            else if (_jsonKey.equals("type")) { _type = json.ownString(true); }
            else if (_jsonKey.equals("code")) { _pairingCode = json.ownString(true); }
            else if (_jsonKey.equals("expires")) { _expires = json.getLong(); }
            else if (_jsonKey.equals("time")) { _time = json.getLong(); }
            else if (_jsonKey.equals("error")) { _error = json.ownString(true); }
            else if (_jsonKey.equals("error_detail")) { _errorDetail = json.ownString(true); }
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean endObject(int depth)
        {
            if (1 == depth)
            {
                // Only the closing of the top-level object pops the parser; nested objects that
                // end leave it in place.
                _handlerStack.popHandler();
            }
            return true;
        }
    }
}
