/*
 * Sends a POST that links one account type under the users/self path, with the JSON-serialized
 * profile as the body, and turns the parsed reply into a call on the linked-accounts manager. The
 * url, methodType and post methods describe the request, and ResponseParser gathers the result,
 * error fields and any returned account. process then reads that parser and calls either
 * linkComplete or linkFailed. cancel swaps in a fresh parser, so process only sees what the latest
 * parse wrote.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

class LinkAccount extends ApiEndpointBasic
{
    protected GBrirotoPrivate _briroto;
    protected String          _type;

    protected GLinkedAccountPrivate _account;
    protected GPrimitive            _profile;
    protected boolean               _force;

    protected String _post;

    protected ResponseParser _parser;


    public LinkAccount(GBrirotoPrivate briroto, GLinkedAccountPrivate account, GPrimitive profile, boolean force)
    {
        // Save off parameters
        _briroto = briroto;
        _account = account;
        _type    = account.getType();
        _profile = profile;
        _force   = force;

        // Create parser and handler
        _parser = new ResponseParser();
        // _handler and _parser must be the same object, because process reads results from _parser
        // and whatever fills _handler fills those fields.
        _handler = _parser;
    }

    public boolean url(StringBuilder url)
    {
        url.append("users/self/linked_accounts/");
        url.append(Helpers.urlEncode(_type));
        url.append("/link");
        if (_force)
        {
            url.append("?force=true");
        }
        // Returns true exactly when ?force=true was appended; for example, type abc with force
        // false gives users/self/linked_accounts/abc/link and returns false.
        return _force;
    }

    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    public String post()
    {
        // Serialize the Json representation
        if (Helpers.isEmpty(_post))
        {
            // Serialized on first use and cached in _post, and serialized again only while
            // Helpers.isEmpty reports the cache empty.
            _post = JsonSerializer.toString(_profile);
        }
        return _post;
    }

    public boolean process()
    {
        // Grab the manager
        GLinkedAccountsManagerPrivate manager = (GLinkedAccountsManagerPrivate)_briroto.getLinkedAccountsManager();

        // Check for success
        boolean result = true;
        // Success needs both a result of ok and a parsed account; an ok reply without an account
        // takes the failure branch.
        if (_parser._result.equals("ok") && (null != _parser._account))
        {
            // Merge any updated fields back into our local account object
            manager.linkComplete(_account, _parser._account);
        }
        else
        {
            // Prepare account error
            GLinkedAccountPrivate newAccount = new LinkedAccount(_account.getType());
            newAccount.setState(3);
            if (_parser._error.equals("invalid_argument"))
            {
                // Four known error strings map to codes 2, 6, 5 and 4, and any other string maps
                // to 1, with the parsed text and detail passed unchanged.
                newAccount.setError(new ServerError(2, _parser._error, _parser._errorDetail));
            }
            else if (_parser._error.equals("existing_link"))
            {
                newAccount.setError(new ServerError(6, _parser._error, _parser._errorDetail));
            }
            else if (_parser._error.equals("link_mismatch"))
            {
                newAccount.setError(new ServerError(5, _parser._error, _parser._errorDetail));
            }
            else if (_parser._error.equals("link_failed"))
            {
                newAccount.setError(new ServerError(4, _parser._error, _parser._errorDetail));
            }
            else
            {
                newAccount.setError(new ServerError(1, _parser._error, _parser._errorDetail));
            }

            // Process the failed response
            manager.linkFailed(_account, newAccount);
            result = false;
        }
        return result;
    }

    public void cancel()
    {
        // Create new parser and handler
        _parser = new ResponseParser();
        // Both references are replaced together, so the next parse starts with a null account and
        // no fields from an earlier reply.
        _handler = _parser;
    }


    public static class ResponseParser extends ApiEndpointHandler
    {
        public GLinkedAccountPrivate _account = null;

        public boolean startObject(int indent)
        {
            // Only an account object at depth 3 is captured; it gets state 2 before any field is
            // read, and the pushed parser fills it in place.
            if ((3 == indent) && _jsonKey.equals("account"))
            {
                GLinkedAccountPrivate account = new LinkedAccount(null);
                account.setState(2);
                _account = account;

                _handlerStack.pushHandler(new LinkedAccountParser(_handlerStack, indent, account));
            }
            return true;
        }

        public boolean endObject(int indent)
        {
            if (1 == indent)
            {
                _handlerStack.popHandler();
            }
            return true;
        }

        public boolean primitive(int indent, GJsonPrimitive value)
        {
            // result is read only at depth 1, and time, error and error_detail only at depth 2, so
            // the same keys at other depths are ignored.
            switch (indent)
            {
                case 1:
                    if (_jsonKey.equals("result"))
                    {
                        _result = value.ownString(true);
                    }
                    break;

                case 2:
                    if (_jsonKey.equals("time"))
                    {
                        _time = value.getLong();
                    }
                    else if (_jsonKey.equals("error"))
                    {
                        _error = value.ownString(true);
                    }
                    else if (_jsonKey.equals("error_detail"))
                    {
                        _errorDetail = value.ownString(true);
                    }
                    break;
            }
            return true;
        }
    }
}
